package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Top three of the ranking, best first. Single record 1, holding three pairs of (UTF name, int
 * score) in rank order.
 */
public final class RankingStore extends RecordStoreHolder {
	private static RankingStore instance = null;
	private String[] names; //排行榜姓名
	private int[] scores; //排行榜分数

	private RankingStore(String name) {
		super(name);
		names = new String[3];
		scores = new int[3];
	}

	public static final RankingStore getInstance() {
		if (instance == null) {
			instance = new RankingStore("pq7rk52nb");
		}
		return instance;
	}

	void onRecordsPresent() {
		try {
			byte[] buf = getStore().getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf, 0, buf.length));
			for (int i = 0; i < names.length; ++i) {
				names[i] = dis.readUTF();
				scores[i] = dis.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new store gets three placeholder entries with score 0.
	 */
	void onEmpty() {
		for (int i = 0; i < names.length; ++i) {
			names[i] = "---";
			scores[i] = 0;
		}
		try {
			byte[] bs = toBytes();
			getStore().addRecord(bs, 0, bs.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the entry into its place in the top three, drops the entry pushed to fourth place and
	 * writes record 1 back. A new score equal to an existing one goes above it, so a player who
	 * passes GameMenu's "score >= any of the three" test always shows up. A score below all three
	 * changes nothing.
	 */
	public final void addRecord(int score, String name) {
		int pos = 0;
		while (pos < scores.length && scores[pos] > score) {
			++pos;
		}
		if (pos == scores.length) {
			return;
		}
		for (int i = scores.length - 1; i > pos; --i) {
			names[i] = names[i - 1];
			scores[i] = scores[i - 1];
		}
		names[pos] = name;
		scores[pos] = score;
		try {
			byte[] bs = toBytes();
			getStore().setRecord(1, bs, 0, bs.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] toBytes() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		for (int i = 0; i < names.length; ++i) {
			dos.writeUTF(names[i]);
			dos.writeInt(scores[i]);
		}
		dos.flush();
		dos.close();
		return bos.toByteArray();
	}

	public final String[] getNames() {
		return names;
	}

	public final int[] getScores() {
		return scores;
	}
}
