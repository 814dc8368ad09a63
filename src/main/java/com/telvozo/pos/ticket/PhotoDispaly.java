package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Photo affichée sur l'accueil de la borne (fichier sous images/photosBorne/).
 */
public class PhotoDispaly {

	private int id;
	private String path;

	public PhotoDispaly(int id, String path) {
		this.id = id;
		this.path = path;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	// columns: ID, PATH
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new PhotoDispaly(ReadUtils.i(dr.getInt(1)), dr.getString(2));
			}
		};
	}
}
