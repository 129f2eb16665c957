/*
 * Converts objects to bytes and back with Java object serialization. Every I/O and
 * class-resolution error is printed and swallowed, and failure shows as a null return. Bytes from
 * serialize are read back by deserialize. A null argument to either method returns null.
 */
package com.dalratix.android.infosound.service.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * オブジェクトとbyte[]のシリアライズ/デシリアライズを扱うクラス。
 */
public final class Serializer {
	/**
	 * 引数のオブジェクトをシリアライズし、byte[]を返す。
	 * @param obj シリアライズするオブジェクト
	 * @return シリアライズされたbyte[]
	 */
	public static byte[] serialize(Object obj) {
		byte[] buf = null;
		
		if (obj != null) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = null;
			try {
				objectOutputStream = new ObjectOutputStream(
						byteArrayOutputStream);
				objectOutputStream.writeObject(obj);
				// Flushing before toByteArray pushes data still buffered in the object stream into
				// the byte array. Without it, the copy could come out short.
				objectOutputStream.flush();
				// buf is set only after a successful write, so a NotSerializableException leaves
				// it null.
				buf = byteArrayOutputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (objectOutputStream != null) {
					try {
						objectOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buf;
	}

	/**
	 * 引数のbyte[]をデシリアライズし、オブジェクトを返す。
	 * 
	 * @param buf
	 * 			デシリアライズするbyte[]
	 * @return デシリアライズしたオブジェクト
	 */
	public static Object deserialize(byte[] buf) {
		Object object = null;

		if (buf != null) {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					buf);
			ObjectInputStream objectInputStream = null;

			try {
				objectInputStream = new ObjectInputStream(byteArrayInputStream);
				object = objectInputStream.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (objectInputStream != null) {
					try {
						objectInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					byteArrayInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return object;
	}

}
