package unnamed;

import java.util.Vector;

/**
 * Page 12: a rank list of total scores (first panel) and the player's own place in it (second
 * panel); left/right swap them.
 */
public final class RankData extends PanelSwitcher {
	public static String rankName;
	public static String rankNote;
	public static String rankParent;

	public RankData() {
		title = firstTitle = rankName;
		secondTitle = "我的排名";
		state = 2;
		// Built on the page thread already, so the first panel loads right here.
		new SwapToFirstPanelThread(this).run();
	}

	protected Container load(int panel) {
		Container list = new ScrollList();
		list.setBounds(contentX, contentY, contentWidth, contentHeight);
		Vector records = GameContext.ranking("t:" + rankParent, 1, 20);
		if (panel == 0) {
			for (int i = 0; i < records.size(); i++) {
				RankRecord r = (RankRecord) records.elementAt(i);
				list.addItem(new TextItem(0, r.rank + ". " + r.name + "  " + r.score, Fonts.font));
			}
			if (records.size() == 0)
				list.addItem(HitTest.createEmptyItem(list.screenWidth, (byte) (width / 40)));
		} else {
			HitTest.addPageInfo(list, width, GameContext.playerRank, GameContext.playerScore);
			if (rankNote != null)
				list.addItem(new TextItem(0x808080, rankNote, Fonts.small));
		}
		return list;
	}

	public void onBack() {
		AssetStore.controller.nextPage = 1;
	}
}
