package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Photo affichée sur l'accueil de la borne (fichier sous images/photosBorne/).
 */
public class PhotoDispaly {

	private String path;

	public PhotoDispaly(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	// columns: ID, PATH
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new PhotoDispaly(dr.getString(2));
			}
		};
	}
}
