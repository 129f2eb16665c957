package com.dalratix.android.infosound.service.api;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface, so any call may fail with RemoteException when the remote side dies. Every
 * method except getVersion names its target by a key as the first argument.
 */
public interface IInfoSoundService extends IInterface {

	public int getIntAt(String key, int index) throws RemoteException;

	public int getLevel(String key) throws RemoteException;

	public void stop(String key) throws RemoteException;

	public void setDouble(String key, double value) throws RemoteException;

	public void clear(String key) throws RemoteException;

	public void reset(String key) throws RemoteException;

	public boolean hasKey(String key) throws RemoteException;

	public void removeAt(String key, int index) throws RemoteException;

	public void setString(String key, String name, String value) throws RemoteException;

	public void setInt(String key, int value) throws RemoteException;

	public int getInt(String key) throws RemoteException;

	public String getStringAt(String key, int index) throws RemoteException;

	/**
	 * The array setters return a boolean, unlike the scalar setters, so callers can tell whether
	 * the values were taken.
	 */
	public boolean setInts(String key, int values[]) throws RemoteException;

	public void setBoolean(String key, boolean value) throws RemoteException;

	public void start(String key) throws RemoteException;

	public int countFor(String key, String value) throws RemoteException;

	/**
	 * Overloads of process, and likewise checkData, differ only by the trailing length and option
	 * arguments, and are resolved by argument count.
	 */
	public byte[] process(String key, byte data[]) throws RemoteException;

	public void clear(String key, int index) throws RemoteException;

	public byte[] process(String key, byte data[], int length) throws RemoteException;

	public byte[] process(String key, byte data[], int length, String option)
			throws RemoteException;

	public boolean matches(String key, int first, int second) throws RemoteException;

	public boolean verify(String key, String first, String second, String third)
			throws RemoteException;

	/**
	 * Registration reports success, but unregister returns nothing, so a caller cannot tell from
	 * its result whether a callback was removed.
	 */
	public boolean register(String key, IInfosoundServiceCallback callback)
			throws RemoteException;

	public void resume(String key) throws RemoteException;

	public void setMode(String key, int mode) throws RemoteException;

	public boolean setChars(String key, char chars[]) throws RemoteException;

	public void setInterval(String key, int interval) throws RemoteException;

	public boolean getBoolean(String key) throws RemoteException;

	public byte[] getBytesFor(String key, String first, String second, int index)
			throws RemoteException;

	public void setRange(String key, int start, int end) throws RemoteException;

	public boolean setFloats(String key, float values[]) throws RemoteException;

	/**
	 * Returns a raw List whose element type the signature does not fix, so callers must cast
	 * elements themselves.
	 */
	public List getStringList(String key, String value) throws RemoteException;

	public boolean matches(String key, int first, int second, int third)
			throws RemoteException;

	public long getLong(String key) throws RemoteException;

	public void setTimeout(String key, int timeout) throws RemoteException;

	public int getMode(String key) throws RemoteException;

	public boolean isReady(String key) throws RemoteException;

	public int getCount(String key) throws RemoteException;

	public void setVolume(String key, int volume) throws RemoteException;

	public double getDouble(String key) throws RemoteException;

	public int countFor(String key, boolean value) throws RemoteException;

	public List getStringList(String key, List list) throws RemoteException;

	public long getElapsedTime(String key) throws RemoteException;

	public String getVersion() throws RemoteException;

	public long getTimestamp(String key) throws RemoteException;

	public boolean isConnected(String key) throws RemoteException;

	public byte[] readBlock(String key, int offset, int length) throws RemoteException;

	public void setLevel(String key, int level) throws RemoteException;

	public void pause(String key) throws RemoteException;

	public boolean isPaused(String key) throws RemoteException;

	public boolean isRunning(String key) throws RemoteException;

	public int sizeOf(String key) throws RemoteException;

	public boolean isEnabled(String key, int index) throws RemoteException;

	public void unregister(String key, IInfosoundServiceCallback callback)
			throws RemoteException;

	public boolean matchesAny(String key, int first, int second) throws RemoteException;

	public boolean matchesAny(String key, int first, int second, int third)
			throws RemoteException;

	public boolean checkData(String key, byte data[]) throws RemoteException;

	public boolean checkData(String key, byte data[], int length)
			throws RemoteException;

	public boolean checkData(String key, byte data[], int length, String option)
			throws RemoteException;

	public boolean isSupported(String key, int value) throws RemoteException;

	public int getVolume(String key) throws RemoteException;

	public boolean isAvailable(String key) throws RemoteException;

	public void setStringAt(String key, String name, String value, int index)
			throws RemoteException;
}
