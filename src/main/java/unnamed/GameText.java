/*
 * Supplies the game's fixed Chinese screen text: single strings for prompts, battle results and
 * menu labels, and arrays for multi-line screens such as credits, contact details, key help and
 * save-record notices. Each array-returning method builds a new array on every call, so a caller
 * can change the returned array without affecting later calls. The only outside state read is the
 * running MIDlet's application properties, in getContactInfo. The key-help lines and colours are
 * parallel arrays and must keep the same length.
 */
package unnamed;

import current.RPGMIDlet;

public final class GameText
{
	/**
	 * '０' is U+FF10, and the full-width digits run contiguously to U+FF19, so zeroChar + d gives
	 * the glyph for digit d, e.g. '０' + 7 = '７'.
	 */
	static char zeroChar = '０';

	static char[] getFullWidthDigits()
	{
		// Indices 0 to 9 hold the full-width digits, so a digit value indexes its own glyph; index
		// 10 is the ideographic space U+3000, a blank of the same full width.
		char[] chars = {'０', '１', '２', '３', '４', '５', '６', '７', '８', '９', '　'};
		return chars;
	}

	static String getYesText()
	{
		return "是";
	}

	static String getNoText()
	{
		return "否";
	}

	static String getAnyKeyToLeaveText()
	{
		return "请按任意键离开";
	}

	static char[] getHasItemText()
	{
		char[] chars = "您目前有/n项物品了".toCharArray();
		return chars;
	}

	static char[] getNoSuchItemText()
	{
		char[] chars = "您目前没有这项物品".toCharArray();
		return chars;
	}

	static char[] getTooManyItemsText()
	{
		char[] chars = "您这项物品太多了".toCharArray();
		return chars;
	}

	static char[] getNoMoneyText()
	{
		char[] chars = "您没有钱喔".toCharArray();
		return chars;
	}

	static String getSellConfirmText()
	{
		return "是否要卖出";
	}

	static String getBuyConfirmText()
	{
		return "是否要买入";
	}

	public static String[] getContactInfo()
	{
		// getAppProperty reads the MIDlet attribute; if it is absent it returns null, and
		// StringBuffer.append writes that as "null", giving "vnull".
		String version = new StringBuffer("v").append(RPGMIDlet.instance.getAppProperty("MIDlet-Version")).toString();
		String description = RPGMIDlet.instance.getAppProperty("MIDlet-Description");

		// Nine entries: title, version and description, then label/value pairs, with the mail
		// address split across two entries and an empty string at the end.
		String[] result = {
			"牧场物语2_恋爱季节", version, description,
			"客服电话：", "010-55500000",
			"客服邮箱：", "support", "@studio.example", ""
		};
		return result;
	}

	public static String[] getCreditsNames()
	{
		String[] result = {
			"制作总监", "成员一", "",
			"制作副总监", "成员二", "",
			"主企划", "成员三", "",
			"技术、专案管理", "成员四", "",
			"视觉总监", "成员五", "",
			"原画．CG", "成员六、成员七", "", "",
			"视觉设计", "成员八、成员九", "成员十、成员十一", "",
			"主程式", "成员十二、成员十三", "",
			"音乐", "成员十四", "",
			"测试人员", "成员十五、成员十六", "成员十七", "",
			"行销", "成员十八、成员十九", "成员二十、成员二十一", "成员二十二、成员二十三", "",
			"示例游戏工作室", "股份有限公司", "２０１０", "版权所有"
		};
		return result;
	}

	public static String[] getKeyHelpLines()
	{
		// Twenty lines, matched index by index with getKeyHelpColors; adding or removing a line
		// needs the same change there.
		String[] result = {
			"按键说明", "手机导向键", "上  上移", "下  下移", "左  左移", "右  右移", "中  确定", "", "右功能键", "菜单及返回", "", "数字键部份",
			"２ 上移", "８ 下移", "４ 左移", "６ 右移", "５ 确定", "＊ 系统选单", "＊ 回上一步", "部份手机＊为７"
		};
		return result;
	}

	public static int[] getKeyHelpColors()
	{
		// Pairs with getKeyHelpLines by index, e.g. index 0 (the title) is 0xFF9900, indices 1 and
		// 11 (the two key-group headings) are 0xFFFF00, and the rest are white.
		int[] colors = {
			0xFF9900, 0xFFFF00, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFF00,
			0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF
		};
		return colors;
	}

	static String[] getEndingMessages()
	{
		// Six entries: two text lines, then one single-space entry and three empty strings.
		String[] result = {
			"恭喜您完成本游戏", "牧场物语２－恋爱季节已经结束。", " ", "", "", ""
		};
		return result;
	}

	static String[] getOverwriteRecordMessages()
	{
		String[] result = {
			"手机内已有破关记录", "是否将旧记录覆盖？"
		};
		return result;
	}

	static String[] getRecordSavedMessages()
	{
		String[] result = {
			"破关记录已保存！"
		};
		return result;
	}

	static String[] getNextChapterNotice()
	{
		// Each line is pre-broken at nine characters (the last has eight), even in mid-word, as in
		// "本游" / "戏".
		String[] result = {
			"请注意：在进入下篇", "之前，请勿删除本游", "戏，否则进度会无法", "保存至下一回。！"
		};
		return result;
	}

	static String[] getRecordKeptMessages()
	{
		// Uses the same nine-character breaks; the last line, "态。", has only two characters.
		String[] result = {
			"旧记录未被覆盖，破", "关记录将维持原来状", "态。"
		};
		return result;
	}

	static String getPressAnyKeyToQuitText()
	{
		return "请按任意键离开游戏";
	}

	static String getMusicLabel()
	{
		return "音乐";
	}

	static String getVolumeLabel()
	{
		return "音量大小";
	}

	static String getVersionNotesLabel()
	{
		return "版本说明";
	}

	static String getCreditsLabel()
	{
		return "制作人员";
	}

	static String getControlsLabel()
	{
		return "操作说明";
	}

	static String getReturnToMenuLabel()
	{
		return "回主选单";
	}

	static String[] getOutOfMemoryMessage()
	{
		String[] messages = {"记忆空间不足"};
		return messages;
	}

	static String getSaveNotFoundText()
	{
		return "记录档不存在";
	}

	static String getQuitGameText()
	{
		return "离开游戏";
	}

	public static String getEscapeFailedText()
	{
		return "逃跑失败";
	}

	public static String getEscapeSucceededText()
	{
		return "逃跑成功";
	}

	public static String getWipeoutText()
	{
		return "全灭！";
	}

	public static String getCriticalHitText()
	{
		return "会心一击";
	}

	public static String getBattleVictoryText()
	{
		return "战斗胜利！";
	}

	public static String getObtainedPrefix()
	{
		// The trailing space separates this prefix from a value appended after it; the experience
		// and gold prefixes end the same way.
		return "获得 ";
	}

	public static String getExpPrefix()
	{
		return "经验值 ";
	}

	public static String getGoldPrefix()
	{
		return "金币 ";
	}

	public static String getActionName(int index)
	{
		String name = null;
		// Indices 0 to 4 map to attack, skill, item, flee and auto-attack; any other index matches
		// no case and returns null.
		switch (index) {
			case 0:
				name = "一般攻击";
				break;
			case 1:
				name = "使用技能";
				break;
			case 2:
				name = "使用物品";
				break;
			case 3:
				name = "逃离战斗";
				break;
			case 4:
				name = "自动攻击";
		}
		return name;
	}

	public static String getTargetLabel()
	{
		return "目标 :";
	}

	public static String getAllAlliesText()
	{
		return "我方全体";
	}

	public static String getAllEnemiesText()
	{
		return "敌方全体";
	}

	public static String getCannotEscapeText()
	{
		return "无法逃跑";
	}

	public static String getInvalidTargetText()
	{
		return "无效目标!!";
	}

	public static String getLevelTooLowText()
	{
		return "等级不足无法装备";
	}

	public static String getEquipUseHintText()
	{
		return "请用装备功能。";
	}

	public static String getWhoToUseText()
	{
		return "要对谁使用？";
	}

	public static String getNoneText()
	{
		return "无";
	}

	public static String getUnequipText()
	{
		return "卸下";
	}

	public static String[] getEquipPriorityLabels()
	{
		return new String[] {"武器优先", "头部优先", "身体优先", "饰品优先", "戒指优先", "道具优先"};
	}

	public static String[] getMainMenuLabels()
	{
		// Repeats the literals of getMusicLabel, getVolumeLabel, getControlsLabel,
		// getCreditsLabel, getVersionNotesLabel and getQuitGameText, so editing one copy does not
		// change the other.
		return new String[] {"音乐", "音量大小", "操作说明", "制作人员", "版本说明", "储存进度", "离开游戏"};
	}

	public static String getOneText()
	{
		return "一";
	}

	public static String getLevelUpText()
	{
		return "升级";
	}

	public static String[] getStatNames()
	{
		// Each of the nine names ends in "+", so an amount can be appended directly, e.g. "力量+"
		// followed by 3 gives "力量+3".
		return new String[] {"体力最大值+", "法力最大值+", "力量+", "体质+", "敏捷+", "智慧+", "命中+", "?避+", "术攻+"};
	}

	public static String getLearnedText()
	{
		return "习得";
	}

	static String getAnyKeyToContinueText()
	{
		return "任意键继续";
	}

	public static String[] getPhoneMessages()
	{
		String[] messages = {
			"点播", "返回", "发送短信请稍后", "本计费点收费元，您还需付费元。",
			"点击点播发送条收费短信，元/条，合计元，不含通信费。",
			"您已经发送条短信，还需发送条短信。",
			"第一条免费短信是用来接收免费游戏信息。",
			"想继续游戏进行更完整的牧场生活吗？",
			"计费成功"
		};
		return messages;
	}
}
