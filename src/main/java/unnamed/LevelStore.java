/*
 * Keeps twelve level flags as big-endian ints in record 1 of one record store, behind a single
 * shared instance. loadLevels() opens or creates the store. It writes a default record with only
 * the first flag set, or else reads all twelve ints. markLevelCleared() rewrites the whole record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class LevelStore {
	private static RecordStore store;
	private String storeName;
	private static LevelStore instance = null;
	private int[] levels;

	private LevelStore(String name) {
		storeName = name;
		levels = new int[12];
	}

	public static final LevelStore getInstance() {
		if (instance == null) {
			instance = new LevelStore("dwdw32rds");
		}
		return instance;
	}

	public final void loadLevels() {
		try {
			// store is static and is set only here, so markLevelCleared() needs loadLevels() to
			// have run first.
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() <= 0) {
				//创建初始记录
				createDefaultLevels();
				// In a new store only the first flag is set in memory; the rest stay 0, matching
				// the default record.
				levels[0] = 1;
				return;
			}
			byte[] buf = store.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf, 0, buf.length));
			int i = 0;
			while (i < levels.length) {
				levels[i] = dis.readInt();
				++i;
			}
		} catch (Exception e) {
			System.out.println("读取记录的时候出现异常");
		}
	}

	/**
	 * Writes the current array with slot level - 1 set to 1, so level 3 sets index 2; a level
	 * outside 1..12 rewrites the array as it is.
	 */
	public final void markLevelCleared(int level) {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(byteArrayOutputStream);
			int i = 0;
			while (i < levels.length) {
				if (i == level - 1) {
					data.writeInt(1);
				} else {
					data.writeInt(levels[i]);
				}
				++i;
			}
			data.flush();
			data.close();
			byte[] bs = byteArrayOutputStream.toByteArray();
			store.setRecord(1, bs, 0, bs.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void createDefaultLevels() {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(byteArrayOutputStream);
			int i = 0;
			while (i < 12) {
				if (i == 0) {
					data.writeInt(1);
				} else {
					data.writeInt(0);
				}
				++i;
			}
			data.flush();
			data.close();
			byte[] bs = byteArrayOutputStream.toByteArray();
			store.addRecord(bs, 0, bs.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live array, so callers share it.
	 */
	public final int[] getLevels() {
		return levels;
	}
}
