package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Single record 1, holding eight big-endian ints in this order: unlockedLevel, bestScore,
 * totalCoins, lives, musicVolume, soundVolume, difficulty, hintCount.
 */
public final class ProgressStore {
	private static RecordStore store; //用来存储
	private String storeName; //存储的名字
	private static ProgressStore instance = null;
	private int unlockedLevel; //已经解锁的关卡
	private int bestScore; //最高分数
	private int totalCoins; //总共获得的金币
        private int lives; //命
	private int musicVolume; //音乐音量
	private int soundVolume; //音效音量
	private int difficulty; //选择的难度
	private int hintCount; //提示次数
        private byte startingLives = GameConfig.defaultLives; //初始的命数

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
                try {
                        //打开或创建 RMS
			store = RecordStore.openRecordStore(storeName, true);
                        if (store.getNumRecords() > 0) {
				byte[] buf = store.getRecord(1);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf, 0, buf.length));
				unlockedLevel = dis.readInt();
				bestScore = dis.readInt();
				totalCoins = dis.readInt();
				lives = dis.readInt();
				musicVolume = dis.readInt();
				soundVolume = dis.readInt();
				difficulty = dis.readInt();
				hintCount = dis.readInt();
			} else {
				//创建初始记录
				ProgressStore record = this;
				try {
					// 12 is only the initial buffer size. The stream grows to hold all 32 bytes.
					ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
					DataOutputStream dos = new DataOutputStream(baos);
					// A new record fills the first five fields with startingLives and the last
					// three with 0. These values are only written; the in-memory fields are not
					// set from them.
					dos.writeInt(record.startingLives);
					dos.writeInt(record.startingLives);
					dos.writeInt(record.startingLives);
					dos.writeInt(record.startingLives);
					dos.writeInt(record.startingLives);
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
	public static void saveRecord(int unlockedLevel, int bestScore, int totalCoins, int lives, int musicVolume, int soundVolume, int difficulty, int hintCount) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(unlockedLevel);
			dos.writeInt(bestScore);
			dos.writeInt(totalCoins);
			dos.writeInt(lives);
			dos.writeInt(musicVolume);
			dos.writeInt(soundVolume);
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
	public final int getUnlockedLevel() {
		return unlockedLevel;
	}

	public final int getBestScore() {
		return bestScore;
	}

	public final int getLives() {
		return lives;
	}

	public final int getTotalCoins() {
		return totalCoins;
	}

	public final int getSoundVolume() {
		return soundVolume;
	}

	public final int getMusicVolume() {
		return musicVolume;
	}

	public final int getDifficulty() {
		return difficulty;
	}
}
