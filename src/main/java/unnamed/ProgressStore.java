/*
 * Saves item counts, difficulty and hint count in one record behind a single shared instance.
 * loadRecord() opens or creates the store. It either reads the eight ints into fields or adds a
 * default record. saveRecord() overwrites record 1 through the static store, so it needs
 * loadRecord() to have opened the store first. The getters return what loadRecord() last read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Single record 1, holding eight big-endian ints in this order: healItems, shieldItems,
 * speedItems, stunItems, timeItems, giftItems, difficulty, hintCount.
 */
public final class ProgressStore {
	private static RecordStore store; //用来存储
	private String storeName; //存储的名字
	private static ProgressStore instance = null;
	private int healItems;
	private int shieldItems;
	private int speedItems;
        private int stunItems;
	private int timeItems;
	private int giftItems;
	private int difficulty; //选择的难度
	private int hintCount; //提示次数
        /**
         * Count written into the first five slots of a new record, widened to int by writeInt().
         */
        private byte startingItems = GameConfig.defaultItemCount;

	private ProgressStore(String name) {
		storeName = name;
	}

	public static final ProgressStore getInstance() {
                //单例模式，游戏存档永远是只有一个的
		if (instance == null) {
			instance = new ProgressStore("jhj233fdsfg");
		}
		return instance;
	}
        //读取进度记录
	public final void loadRecord() {
                // A record with fewer than 32 bytes makes readInt() throw; the outer catch then
                // prints and keeps the fields read so far.
                try {
                        //打开或创建 RMS
			store = RecordStore.openRecordStore(storeName, true);
                        if (store.getNumRecords() > 0) {
				byte[] buf = store.getRecord(1);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf, 0, buf.length));
				healItems = dis.readInt();
				shieldItems = dis.readInt();
				speedItems = dis.readInt();
				stunItems = dis.readInt();
				timeItems = dis.readInt();
				giftItems = dis.readInt();
				difficulty = dis.readInt();
				hintCount = dis.readInt();
			} else {
				//创建初始记录
				try {
					// 12 is only the starting capacity; the buffer grows to the 32 bytes of eight
					// ints.
					ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
					DataOutputStream dos = new DataOutputStream(baos);
					// A new record fills the first five fields with startingItems and the last
					// three with 0. These values are only written; the in-memory fields are not
					// set from them.
					dos.writeInt(startingItems);
					dos.writeInt(startingItems);
					dos.writeInt(startingItems);
					dos.writeInt(startingItems);
					dos.writeInt(startingItems);
					dos.writeInt(0);
					dos.writeInt(0);
					dos.writeInt(0);
					dos.flush();
					dos.close();
					byte[] data = baos.toByteArray();
					store.addRecord(data, 0, data.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			System.out.println("读取记录的时候出现异常");
		}
	}

        //保存数据，和上面的对照着看
	public static void saveRecord(int healItems, int shieldItems, int speedItems, int stunItems, int timeItems, int giftItems, int difficulty, int hintCount) {
		// The parameters shadow the fields, so saving changes only the stored record; the getters
		// report those values only after the next loadRecord().
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(healItems);
			dos.writeInt(shieldItems);
			dos.writeInt(speedItems);
			dos.writeInt(stunItems);
			dos.writeInt(timeItems);
			dos.writeInt(giftItems);
			dos.writeInt(difficulty);
			dos.writeInt(hintCount);
			dos.flush();
			dos.close();
			byte[] data = bos.toByteArray();
			store.setRecord(1, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int getHintCount() {
		return hintCount;
	}

        //以下都是对应的get方法
	public final int getHealItems() {
		return healItems;
	}

	public final int getShieldItems() {
		return shieldItems;
	}

	public final int getStunItems() {
		return stunItems;
	}

	public final int getSpeedItems() {
		return speedItems;
	}

	public final int getGiftItems() {
		return giftItems;
	}

	public final int getTimeItems() {
		return timeItems;
	}

	public final int getDifficulty() {
		return difficulty;
	}
}
