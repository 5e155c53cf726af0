/*
 * Builds page 11 from GameContext.ranking called with "l:" plus recordLevel. Each record becomes
 * one "rank. name  score" row in a scroll list. When there are no records, an empty-list item is
 * shown instead of the player's rank and score line. Key code 8 starts a refresh thread; any other
 * key goes to the list. Back asks the page controller for page 1.
 */
package unnamed;

import java.util.Vector;

/**
 * Page 11: the best scores on one level (recordLevel); fire reloads them (RefreshSettingsThread).
 */
public final class RecordData extends MenuScreen {
	public static String recordParent;
	public static String recordLevel;
	public static String recordName;
	Container listWidget;
	private Vector records;

	public RecordData() {
		title = recordName;
		state = 2;
		// prepareRecords must run first, because buildList reads records.
		prepareRecords();
		buildList();
		addItem(listWidget);
	}

	void prepareRecords() {
		records = GameContext.ranking("l:" + recordLevel, 1, 20);
	}

	void buildList() {
		listWidget = new ScrollList();
		listWidget.setBounds(menuX, menuY, menuWidth, menuHeight);
		for (int i = 0; i < records.size(); i++) {
			RankRecord r = (RankRecord) records.elementAt(i);
			listWidget.addItem(new TextItem(0, r.rank + ". " + r.name + "  " + r.score, Fonts.font));
		}
		if (records.size() == 0)
			listWidget.addItem(HitTest.createEmptyItem(listWidget.screenWidth, (byte) (width / 40)));
		else
			HitTest.addPageInfo(listWidget, width, GameContext.playerRank, GameContext.playerScore);
	}

	public void handleSoftKey() {
		super.handleSoftKey();
		if (KeyState.keyCode == 8) {
			AssetStore.prepareRefresh();
			new RefreshSettingsThread(this).start();
		} else {
			listWidget.handleSoftKey();
		}
	}

	public void onBack() {
		AssetStore.controller.nextPage = 1;
	}
}
