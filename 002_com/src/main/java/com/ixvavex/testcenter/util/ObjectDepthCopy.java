/*
 * Copies an object graph by serializing it into a byte array and reading it back, so the result is
 * built from new instances of each serialized object.
 */
package com.ixvavex.testcenter.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Deep copy of a serializable object graph (a task tree) through Java serialization. */
public class ObjectDepthCopy {

	public static Object depthClone(Object src) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(src);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return in.readObject();
		} catch (Exception e) {
			// Any failure, such as a member that is not Serializable, is rethrown unchecked.
			throw new IllegalStateException("deep copy failed", e);
		}
	}
}
