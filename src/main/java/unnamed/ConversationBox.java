/*
 * Shows battle dialogue one line at a time in a two-line box at the bottom of a 240×320 screen,
 * with a typewriter reveal and a speaker portrait. setText stores a script of CRLF-separated
 * lines. Each render call finds the line numbered lineIndex among the non-empty lines, draws it
 * and reveals one more character. onKey completes the reveal, scrolls overflowing text or advances
 * lineIndex, and once no line is left render hands control back to the BattleScreen. One shared
 * instance is used, while the scroll state and portrait cache are static.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对话框组件
 * 单例，显示游戏中的对话内容，支持打字机动画和说话人头像
 */
public final class ConversationBox {
  // 当前说话人名称
  private String speaker;
  
  // 滚动方向
  private static int scrollDirection;
  
  // 文本偏移量（行间滚动）
  private static int textOffset;
  
  // 垂直滚动偏移
  private int scrollY;
  
  // 已显示的字符数（打字机效果）
  private int charCount;
  
  // 当前对话行索引
  private int lineIndex = 0;
  
  // 当前行文本
  private String currentLine;
  
  // 是否文本溢出
  private boolean overflowed;
  
  // 任务通知是否已显示
  public boolean taskNoticeShown;
  
  // 头像缓存：[说话人][3帧]
  private static final Image[][] portraitCache = new Image[10][3];
  
  // 说话人名称列表
  private static final String[] speakerNames = {"波兰军官", "传令兵", "盟军军官", "英国军官", "苏军军官", "中国军官", "德国军官", "隆美尔", "日本军官", "山本"};
  
  // 头像文件名
  private static final String[] portraitFiles = {"bljg.png", "clb.png", "mjjg.png", "ygjg.png", "sjjg.png", "zgjg.png", "dgjg.png", "lme.png", "rbjg.png", "sb.png"};
  
  // 完整对话文本
  private String script;
  // 单例实例
  private static ConversationBox instance;
  
  /**
   * 获取单例实例
   * @return ConversationBox 单例
   */
  public static ConversationBox getInstance() {
    // Creates the shared instance on first use; the method is not synchronized.
    if (instance == null) {
      instance = new ConversationBox();
    }
    return instance;
  }
  
  // 私有构造函数
  private ConversationBox() {}
  
  // 设置对话文本
  public final void setText(String text) {
    // Restarts at the first line; the line itself is parsed on the next render.
    this.script = text;
    this.scrollY = 0;
    this.lineIndex = 0;
    this.currentLine = null;
  }
  
  /**
   * 渲染对话框
   * @param g 图形上下文
   * @param stage 战斗画面
   */
  public final void render(Graphics g, BattleScreen stage) {
    // In difficulty 0 up to introStep 4, the stage's fading flag is set at the start of each
    // frame; a fully drawn frame clears it again below.
    if (stage.difficulty == 0 && stage.introStep <= 4) {
      stage.setFading(true);
    }
    
    // A null currentLine means the next line must be parsed. It stays set until onKey advances or
    // a task line is consumed.
    if (this.currentLine == null) {
      String text = this.script;
      
      // 找到当前行
      int pos = 0;
      int lineEnd = 0;
      int skipped = 0;
      
      // Empty lines (back-to-back CRLFs) are skipped without being counted, and the scan stops on
      // the non-empty line numbered lineIndex. For "[A]hi", CRLF, "[B]yo" with lineIndex 1: the
      // first line ends at 5 and is counted, pos becomes 7, no CRLF follows so lineEnd becomes the
      // length 12, and substring(7, 12) gives "[B]yo".
      while (pos < text.length()) {
        if ((lineEnd = text.indexOf("\r\n", pos)) - pos == 0) {
          pos = lineEnd + 2;
        } else {
          // indexOf returned -1 for the last line, so the line is made to run to the end of the
          // text.
          if (pos >= lineEnd && lineEnd < text.length()) {
            lineEnd = text.length();
          }
          
          if (skipped >= lineIndex) {
            break;
          }
          
          skipped++;
          pos = lineEnd + 2;
        }
      }
      
      // 对话已结束
      if (pos >= lineEnd) {
        // The script is used up, for example lineIndex 2 on the script above leaves pos 14 ≥
        // lineEnd 12. Except in difficulty 0 up to introStep 4, each frame returns here until
        // updateFade(g, 1) is true.
        if ((stage.difficulty == 0 && stage.introStep > 4 || stage.difficulty != 0) && !stage.updateFade(g, 1)) {
          return;
        }
        
        // In difficulty 0, each finished script advances introStep unless bossWarning was set.
        // bossWarning is cleared and autoMode is turned on in either case.
        if (stage.difficulty == 0) {
          if (!stage.bossWarning) {
            stage.introStep++;
          }
          
          stage.bossWarning = false;
          stage.autoMode = true;
        }
        
        // At introStep 6 in difficulty 0, the script ends with selectTarget(1) instead of
        // changeState(1).
        if (stage.introStep == 6 && stage.difficulty == 0) {
          stage.selectTarget(1);
        } else {
          stage.changeState(1);
        }
        
        return;
      }
      
      // 提取说话人和对话内容
      this.currentLine = text.substring(pos, lineEnd);
      int bracketIndex;
      
      // Lines have the form "[speaker]text", where 93 is ']'. The speaker is taken from index 1,
      // so the first character is assumed to be the opening bracket; "[传令兵]出发" gives speaker 传令兵
      // and text 出发.
      if ((bracketIndex = this.currentLine.indexOf(93)) >= 0) {
        this.speaker = this.currentLine.substring(1, bracketIndex);
        this.currentLine = this.currentLine.substring(bracketIndex + 1);
      } else {
        // A line without ']' is replaced by a fixed speaker and an ellipsis.
        this.speaker = "日士兵";
        this.currentLine = "……";
      }
      
      // 处理任务提示
      if (this.speaker.equals("任务提示") && stage.difficulty != 0) {
        // Outside difficulty 0, task lines are acted on, not shown. The first character must be a
        // digit for selectTarget and the rest goes to selectWeather, so "2abc" gives target 2 and
        // weather "abc"; a non-digit throws NumberFormatException. The line is consumed and this
        // frame ends.
        stage.selectTarget(Integer.parseInt(this.currentLine.substring(0, 1)));
        stage.drawFadeBars(g, BattleScreen.fadeMaxHeight);
        stage.selectWeather(this.currentLine.substring(1));
        this.taskNoticeShown = true;
        this.currentLine = null;
        this.lineIndex++;
        return;
      }
    }
    
    // 绘制对话框背景
    if (!stage.updateFade(g, 0)) {
      // Nothing is drawn while updateFade(g, 0) is false.
      return;
    }
    // + binds before <<, so the box is (fontHeight + 2) × 2 tall, for example 28 for a 12-pixel
    // font. It sits directly above the bottom bar of height fadeMaxHeight.
    int boxHeight = Config.fontHeight + 2 << 1;
    g.setColor(5526612);
    g.fillRect(0, 320 - BattleScreen.fadeMaxHeight - boxHeight, 240, boxHeight);
    g.setColor(30, 28, 33);
    g.drawRect(0, 320 - BattleScreen.fadeMaxHeight - boxHeight, 240, boxHeight);
    g.setColor(102, 98, 98);
    g.drawRect(1, 320 - BattleScreen.fadeMaxHeight - boxHeight + 1, 238, boxHeight - 2);
    
    // 绘制文本
    g.setColor(16777215);
    // Text starts two font heights plus one pixel above the bar, for example at 320 −
    // fadeMaxHeight − 25 for a 12-pixel font.
    int y = 320 - BattleScreen.fadeMaxHeight - (Config.fontHeight << 1) - 1;
    int height = Config.fontHeight << 1;
    int nextY;
    
    if (charCount < currentLine.length()) {
      // 打字机效果
      nextY = drawWrappedText(g, 9, y, 230, height, currentLine.substring(0, charCount));
      // One more character is revealed per render call, so the reveal speed follows the frame
      // rate.
      charCount++;
      
      // 说话人头像动画
      int frame = (int) ((stage.animTick % 6L + 1L) / 3L);
      // (animTick % 6 + 1) / 3 cycles through frames 0, 0, 1, 1, 1, 2 over six ticks, which
      // animates the portrait during the reveal. The fully shown line uses frame 0.
      drawSpeaker(g, speaker, frame);
    } else {
      // 完整显示
      nextY = drawWrappedText(g, 9, y, 230, height, currentLine);
      drawSpeaker(g, speaker, 0);
    }
    
    stage.setFading(false);
    // Overflow means the drawn height plus the scroll offset exceeds two lines of fontHeight + 1.
    // With a 12-pixel font, three lines give 39 > 26; after one scroll of −26 the sum is 13, so
    // the next onKey advances instead.
    overflowed = nextY + textOffset > Config.fontHeight + 1 << 1;
  }
  
  /**
   * 加载说话人头像
   * @param index 说话人索引
   * @return Image[] 头像帧数组
   */
  private static Image[] loadPortraits(int index) {
    // Each portrait file holds three frames stacked vertically and is cut into equal thirds once,
    // then cached per speaker. If loading fails, the slots stay null and loading is tried again on
    // the next call.
    if (portraitCache[index][0] == null) {
      try {
        Image portrait = Image.createImage("/conversation/" + portraitFiles[index]);
        int w = portrait.getWidth();
        int h = portrait.getHeight() / 3;
        
        for (int i = 0; i < 3; i++) {
          portraitCache[index][i] = Image.createImage(portrait, 0, i * h, w, h, 0);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    
    return portraitCache[index];
  }
  
  // 绘制说话人头像（前六个在左侧，其余在右侧）
  private void drawSpeaker(Graphics g, String name, int frame) {
    int speakerIndex;
    
    // Linear search for the current speaker; the index found also selects the portrait file at the
    // same position.
    for (speakerIndex = 0; speakerIndex < speakerNames.length && !speakerNames[speakerIndex].equals(speaker); speakerIndex++) {
    }
    
    // A speaker without a portrait, such as the fallback for a line without ']', is drawn without one.
    if (speakerIndex == speakerNames.length) {
      return;
    }
    
    // 获取头像图片
    Image[] portraits = loadPortraits(speakerIndex);
    int h = portraits[0].getHeight();
    int y = 320 - BattleScreen.fadeMaxHeight - h - (Config.fontHeight + 2 << 1);
    
    // Speakers 0–5 are drawn at the left edge with anchor TOP|LEFT (20) and the rest at the right
    // edge with TOP|RIGHT (24). In both cases the portrait's bottom touches the top of the box.
    if (speakerIndex <= 5) {
      g.drawImage(portraits[frame], 1, y, 20);
    } else {
      g.drawImage(portraits[frame], 239, y, 24);
    }
  }
  
  // 绘制换行文本
  private int drawWrappedText(Graphics g, int x, int y, int width, int height, String text) {
    // The clip keeps wrapped or scrolled text inside the box and is reset to the full screen
    // before returning.
    g.setClip(9, y, 227, height + 2);
    int lineHeight = Config.fontHeight + 1 << 1;
    
    // A pending scroll shifts textOffset by one step of (fontHeight + 1) × 2 in scrollDirection.
    // scrollDirection is cleared below in every case, so each key press scrolls only once.
    if (scrollDirection != 0) {
      textOffset += lineHeight * scrollDirection;
      scrollY += lineHeight;
      
      if (scrollY >= height) {
        scrollY = 0;
        scrollDirection = 0;
      }
    }
    
    scrollDirection = 0;
    g.setFont(Config.font);
    int charWidth = 0;
    int charIndex = 0;
    int lineStart = 0;
    int lineCount = 0;
    
    while (charIndex < text.length()) {
      // Lines wrap greedily by pixel width: the substring from lineStart is measured after each
      // added character. When adding the character at charIndex reaches 230 pixels, the text
      // before that character is drawn and a new line starts there, with lines fontHeight + 1
      // apart.
      if ((charWidth = Config.font.stringWidth(text.substring(lineStart, charIndex + 1))) >= 230) {
        g.drawString(text.substring(lineStart, charIndex), 9, y + lineCount * (Config.fontHeight + 1) + textOffset, 20);
        lineStart = charIndex;
        lineCount++;
      }
      
      charIndex++;
    }
    
    if (charWidth < 230) {
      g.drawString(text.substring(lineStart, charIndex), 9, y + lineCount * (Config.fontHeight + 1) + textOffset, 20);
      lineCount++;
    }
    
    g.setClip(0, 0, 240, 320);
    // Returns lineCount × (fontHeight + 1), which render uses for the overflow test.
    return lineCount * (Config.fontHeight + 1);
  }
  
  // 获取当前行索引
  public final int getLineIndex() {
    return lineIndex;
  }
  
  /**
   * 处理按键事件
   * @param key 按键代码
   */
  public final void onKey(int key) {
    // Only keys -6, -5 and 53 ('5') act. The first press finishes the reveal; later presses scroll
    // overflowing text or advance to the next line.
    switch (key) {
      case -6:
      case -5:
      case 53:
        // 跳过打字机动画
        if (charCount < currentLine.length()) {
          charCount = currentLine.length();
          return;
        }
        
        if (overflowed) {
          // 向上滚动
          if (scrollDirection == 0) {
            scrollDirection = -1;
          }
        } else {
          // 下一行
          currentLine = null;
          textOffset = 0;
          // Advancing clears currentLine so that the next render parses the new lineIndex, and it
          // resets textOffset and charCount for that line.
          lineIndex++;
          charCount = 0;
        }
      
      default:
    }
  }
  
  /**
   * 清理头像缓存
   */
  public static void reset() {
    if (portraitCache == null) {
      return;
    }
    
    
    // Clears every cached frame, so portraits are reloaded from resources on next use.
    for (int i = 0; i < portraitCache.length; i++) {
      for (int j = 0; j < 3; j++) {
        portraitCache[i][j] = null;
      }
    }
  }
}
