/*
 * Runs the name entry after a game: state 0 shows a 26-letter on-screen keyboard and builds a name
 * of up to six letters, state 1 shows the top three ranking rows, and state 2 draws an exit
 * dialog. handleKey moves between these states and paint draws whichever is current. Submitting in
 * state 0 stores Hero.score with the typed name in RankingStore and copies its first three names
 * and scores into local strings for state 1. handleKey returns 1 only for -6 in state 2, otherwise
 * -1.
 */
package com.brivofen;

import javax.microedition.lcdui.Graphics;
import unnamed.GameConfig;
import unnamed.RankingStore;

public final class NameEntryScreen {

	private char keyboardChars[];
	// 键盘各列的左边X坐标
	private int keyX[];
	// 键盘各行的上边Y坐标
	private int keyY[];
	/**
	 * Used only by the constructor as the next letter to place; it ends past 'z'.
	 */
	private char currentLetter;
	// 玩家输入的姓名
	private String inputName;
	// 界面当前状态
	private int state;
	// 排行榜玩家姓名
	private String names[] = new String[3];
	// 排行榜玩家分数
	private String scores[] = new String[3];
	// 记录名字的缓冲区
	private char nameBuffer[];
	// 记录名字的字符数
	private int nameLength;
	// 当前键盘位置
	private int selectedKey;
	private int firstRowY;
	private int rowStartX;
	private int keyPosY;
	private int keyPosX;
	// 排行榜y坐标
	private int rowY;
	// 排行榜行高
	private int rowHeight;
	// 排行榜姓名列坐标
	private int nameColumnX;
	// 排行榜分数列坐标
	private int scoreColumnX;

	public NameEntryScreen() {
		currentLetter = 'a';
		inputName = null;
		state = 0;
		keyboardChars = new char[26];
		keyX = new int[26];
		keyY = new int[26];
		// Seven slots, but handleKey stops adding at nameLength 6, so at most six letters are
		// stored.
		nameBuffer = new char[7];
		rowStartX = 37;
		keyPosX = rowStartX;
		firstRowY = 130;
		keyPosY = firstRowY;
		rowY = 119;
		rowHeight = 25;
		// Columns sit 75 pixels either side of centre; with centerX 120, names start at x 45 and
		// scores end at x 195, since anchors 20 and 24 are top-left and top-right.
		nameColumnX = GameConfig.centerX - 90 + 15;
		scoreColumnX = GameConfig.centerX + 90 - 15;

		int i = 0;
		do {
			if (i >= keyboardChars.length)
				break;
			keyboardChars[i] = currentLetter++;
			// 第10、20个字母处换行
			switch (i) {
			case 10:
				keyPosY += 15;
				keyPosX = rowStartX;
				break;

			case 20:
				keyPosY += 15;
				keyPosX = rowStartX;
				break;
			}
			// The row break happens before this step, giving rows of 10, 10 and 6 letters: index 9
			// lands at (187, 130), index 10 at (52, 145) and index 25 at (127, 160).
			keyPosX += 15;
			// Letter 'a' lands at (52, 130).
			keyX[i] = keyPosX;
			keyY[i] = keyPosY;
			i++;
		} while (true);
		for (i = 0; i < nameBuffer.length; i++) {
			nameBuffer[i] = ' ';
		}

	}

	public final void paint(Graphics g) {
		switch (state) {
		case 0:
			g.setFont(GameConfig.textFont);
			g.setColor(0);
			for (int i = 0; i < keyboardChars.length; i++)
				g.drawChar(keyboardChars[i], keyX[i], keyY[i], 0);

			// The red cursor is hidden once six letters are typed and otherwise blinks, showing
			// while frameCount mod 10 is 5 to 9.
			if (nameLength != nameBuffer.length - 1
					&& MainCanvas.frameCount % 10L > 4L) {
				g.setColor(0xff, 0, 0);
				g.drawRect(keyX[selectedKey] - 5, keyY[selectedKey], 15, 15);
			}
			g.setColor(0, 0, 0);
			g.setFont(GameConfig.textFont);
			g.drawString("\u8bf7\u8f93\u5165\u60a8\u7684\u59d3\u540d:", GameConfig.centerX, GameConfig.centerY + 10 - 120, 17);
			g.setColor(0);
			g.drawChars(nameBuffer, 0, nameLength, GameConfig.centerX, GameConfig.centerY
					+ 10 - 120 + 25, 17);
			g.drawString("OK", GameConfig.centerX, GameConfig.centerY - 5 + 120, 33);
			g.drawString("\u63D0\u4EA4", GameConfig.centerX - 90 + 5, GameConfig.centerY - 5 + 120,
					36);
			g.drawString("\u56DE\u5220", GameConfig.centerX + 90 - 5, GameConfig.centerY - 5 + 120,
					40);
			break;

		case 1:
			g.setColor(0xffffff);
			g.setFont(GameConfig.textFont);
			g.drawString("\u79EF\u5206\u699C", GameConfig.centerX, GameConfig.centerY + 10 - 120, 17);
			g.drawString("\u9000\u51FA", GameConfig.centerX + 90 - 5, GameConfig.centerY - 5 + 120, 40);
			g.setColor(0xff0000);
			g.drawString("\u59D3\u540D", nameColumnX, GameConfig.centerY + 45 - 120, 20);
			g.drawString("\u5206\u6570", scoreColumnX, GameConfig.centerY + 45 - 120, 24);
			g.setColor(0);
			g.setFont(GameConfig.textFont);
			for (int i = 0; i < 3; i++) {
				g.drawString(names[i], nameColumnX, rowY + i * rowHeight, 20);
				g.drawString(scores[i], scoreColumnX, rowY + i * rowHeight, 24);
			}

			break;
		//退出
		case 2:
			MenuScreen.drawDialog(g, (byte) 1);
			break;
		default:
			break;
		}

	}
	/*
	 * 
	 * 控制用户的操作
	 */
	public final int handleKey(int keyCode) {
		switch (keyCode) {
		//上
		case -1:
			switch (state) {
			case 0:
				if (selectedKey >= 10)
					selectedKey -= 10;
				break;
			}
		break;
		//下
		case -2:
			switch (state) {
			case 0:
				// Down from 15 reaches 25, the last key; from 16 up there is no key ten places
				// below, so the cursor stays.
				if (selectedKey <= 15)
					selectedKey += 10;
				break;
			}
		break;
		//左
		case -3:
			switch (state) {
			case 0:
				if (selectedKey > 0 && selectedKey < keyboardChars.length)
					selectedKey--;
				break;
			}
		break;
		//右
		case -4:
			switch (state) {
			case 0:
				if (selectedKey >= 0 && selectedKey < keyboardChars.length - 1)
					selectedKey++;
				break;
			}
		break;
		//开火/确定
		case -5:
			switch (state) {
			case 0:
				if (nameLength < nameBuffer.length - 1) {
					nameBuffer[nameLength] = keyboardChars[selectedKey];
					nameLength++;
				}
				break;
			}
		break;
		//左软/确定
		case -6:
			switch (state) {
			case 0:
				// An empty submission is stored as the four-letter text null, not a null
				// reference.
				if (nameLength == 0) {
					inputName = "null";
				} else {
					inputName = new String(nameBuffer, 0, nameLength);
				}
				nameLength = 0;
				RankingStore.getInstance().addRecord(Hero.score, inputName);
				// 成功的插入用户的姓名、积分到排行榜上。
				state = 1;
				// Expects getNames and getScores to hold at least three entries; scores become
				// strings once here so paint does no conversion.
				for (int i = 0; i < names.length; i++) {
					names[i] = RankingStore.getInstance().getNames()[i];
					scores[i] = (new StringBuffer()).append("").append(RankingStore.getInstance().getScores()[i]).toString();
				}
				break;

			case 2:
				return 1;
			default:
				break;
			}
		break;
		//右软/删除或退出
		case -7:
			switch (state) {
			case 0:
				if (nameLength > 0) {
					nameLength--;
					// The cleared slot is never drawn, because drawChars stops at nameLength.
					nameBuffer[nameLength] = '\0';
				}
				break;
			case 1:

				state = 2;
				break;
			case 2:
				state = 1;
				break;
			}
		break;
		}
		return -1;
	}

	/**
	 * After clear the arrays are gone, so the screen must not be painted or given keys in state 0
	 * or 1 again.
	 */
	public final void clear() {
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				names[i] = null;
			}
			names = null;
		}
		if (scores != null) {
			for (int i = 0; i < scores.length; i++) {
				scores[i] = null;
			}
			scores = null;
		}
		inputName = null;
		keyboardChars = null;
		keyY = null;
		keyX = null;
	}

}
