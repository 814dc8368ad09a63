/*
 * Maps the current row of a DataRead to one object; PreparedSentence.list calls it once per row.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

public interface SerializerRead {

    Object readValues(DataRead dr) throws BasicException;
}
