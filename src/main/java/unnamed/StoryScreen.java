/*
 * Shows one chapter of story text over a background: each page's lines are revealed one at a time,
 * then the page fades out before the next one. update drives mode, colorIndex, lineIndex and
 * pageIndex, and render reads them. setChapter and loadImages must run before start, which wraps
 * chapterTexts[chapter] into lines. The -7 key, or running past the last page, switches to
 * nextScreenId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen extends BaseScreen {
    private int[] colors;
    private int mode;
    private static int nextScreenId;
    private static int chapter;
    private int colorIndex;
    private String[] chapterTexts;
    private Image background;
    private Image menuWord;

    private String[] lines;

    private void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Anchor 17 is HCENTER | TOP, so the image is centred on x 120 of the 240-wide screen.
        g.drawImage(background, 120, 10, 17);
    }

    private int textX = 15;
    private int lineIndex;
    private int textY = 130;
    private int textHeight = 150;
    private int visibleLines;
    private int linesPerPage;
    private int wrapWidth = 210;
    private int pageIndex;

    public StoryScreen(Progress screens) {
        super(screens);
        this.mode = 1;
        this.colors = new int[]{0, 0x111111, 0x222222, 0x333333, 0x444444, 0x555555, 0x666666, 0x777777, 0x888888, 0x999999, 0xAAAAAA, 0xBBBBBB};
        this.colorIndex = 0;
    }

    public final void start() {
        mode = 1;
        colorIndex = 0;
        lineIndex = 0;
        pageIndex = 0;
        lines = GraphicsUtil.wrapText(chapterTexts[chapter], FontSet.font, new char[]{'#'}, wrapWidth);
        // With lineHeight 15, linesPerPage is 150 / 15 = 10. visibleLines is the smaller of that
        // and the lines left, so 23 lines give pages of 10, 10 and 3.
        linesPerPage = textHeight / FontSet.lineHeight;
        visibleLines = linesPerPage < lines.length - pageIndex * linesPerPage ? linesPerPage : lines.length - pageIndex * linesPerPage;
    }


    /**
     * The second argument is ignored; the story always proceeds to screen 5.
     */
    public static void setChapter(int chapter, int unused) {
        StoryScreen.chapter = chapter;
        nextScreenId = 5;
    }

    private void goNext() {
        screens.switchTo(1, nextScreenId, 0);
    }

    public final void handleKey(int key) {
        if (key == -7) {
            goNext();
        }
    }

    public final void render(Graphics g) {
        if (mode == 1) {
            drawBackground(g);

            for (int i = 0; i < visibleLines; ++i) {
                // Lines before lineIndex are drawn white, the current line in the ramp colour, and
                // later lines not at all.
                if (i < lineIndex) {
                    g.setColor(0xFFFFFF);
                    g.drawString(lines[i + pageIndex * linesPerPage], textX, textY + FontSet.lineHeight * i, Graphics.TOP | Graphics.LEFT);
                } else if (i == lineIndex) {
                    g.setColor(colors[colorIndex]);
                    g.drawString(lines[i + pageIndex * linesPerPage], textX, textY + FontSet.lineHeight * i, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            drawBackground(g);

            // colors[0] is black, the same as the background, so drawing is skipped there.
            if (colorIndex != 0) {
                for (int j = 0; j < visibleLines; ++j) {
                    g.setColor(colors[colorIndex]);
                    g.drawString(lines[j + pageIndex * linesPerPage], textX, textY + FontSet.lineHeight * j, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        g.setFont(FontSet.font);
        g.setColor(0xBCBE68);
        GraphicsUtil.drawRegion(g, 237, 315, menuWord, 0, 150, 30, 15, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void onParamSet(int value) {
    }

    public final int getLoadSteps() {
        return super.getLoadSteps();
    }

    public final void onTargetSet(int nextScreen) {
    }

    public final void loadImages() {
        try {
            // Chapters 0 to 2 use /battle0.png, chapters 3 to 5 use /battle1.png, and so on.
            background = GraphicsUtil.loadImage("/battle" + (chapter / 3) + ".png");
            menuWord = GraphicsUtil.loadImage("/menu_word.png");
            chapterTexts = GraphicsUtil.split(GraphicsUtil.readText(this, "/conversation/storyTalk.txt"), '$');
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void update() {
        if (mode == 1) {
            if (lineIndex > visibleLines) {
                mode = 0;
                // The fade-out starts from the brightest colour and counts down once per update.
                colorIndex = colors.length - 1;
                return;
            }
            // Each line takes twelve updates to brighten through colors[1] to colors[11] before
            // lineIndex moves on.
            ++colorIndex;
            if (colorIndex >= colors.length) {
                colorIndex = 0;
                ++lineIndex;
            }
        } else {
            --colorIndex;
            if (colorIndex < 0) {
                mode = 1;
                lineIndex = 0;
                ++pageIndex;
                // Past the last page the count goes negative: with 23 lines, page 3 gives 23 - 30
                // = -7, which leaves the screen. A count of exactly 0 shows an empty page instead.
                visibleLines = linesPerPage < lines.length - pageIndex * linesPerPage ? linesPerPage : lines.length - pageIndex * linesPerPage;
                colorIndex = 0;
                if (visibleLines < 0) {
                    goNext();
                }
            }
        }
    }

    /**
     * Only references are dropped, so loadImages must run again before this screen is started or
     * drawn.
     */
    public final void unload() {
        background = null;
        menuWord = null;
        lines = null;
        chapterTexts = null;
    }
}
