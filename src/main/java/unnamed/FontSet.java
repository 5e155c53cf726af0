package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The font, layout sizes and game texts (read as FontSet or Config).
 */
public interface FontSet {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    int fontHeight = font.getHeight();
    int lineHeight = fontHeight + 2;
    int gap = 10;
    /** The battle's bottom bar. */
    int hudHeight = 28;
    /** The battle map's view: the whole screen. */
    int screenHeight = Platform.height;
    int viewHeight = screenHeight;
    /** Characters in the longest pause-menu label. */
    int menuTextLength = 5;
    /** Tactic names and descriptions. */
    String[][] labels = {
        {"超级轰炸", "召唤轰炸机对全图敌人造成大量伤害。需要道具，使用后进入冷却。"},
        {"怒火燎原", "点燃一片区域，持续灼烧其中的敌人。需要道具，使用后进入冷却。"},
        {"战场急救", "立即恢复部分生命值。需要道具，使用后进入冷却。"},
        {"火力支援", "一段时间内所有防御塔攻击力提升。"},
        {"紧急补给", "立即获得一笔金钱。"},
        {"迟滞战术", "一段时间内所有敌人移动速度降低。"},
        {"空中侦察", "显示下一波敌人的进攻路线。"},
        {"坚守阵地", "一段时间内敌人到达终点不损失生命。"}
    };
    String[] rankNames = {"列兵", "上等兵", "下士", "中士", "上士", "少尉", "中尉", "上尉", "少校", "中校", "上校", "大校", "将军"};
    /** Honor needed for each rank; the last entry stands for "no higher rank". */
    int[] rankThresholds = {0, 100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500, 5500, 6600, 8000, 99999};
    /** Honor and tech points for winning each battle, two values per battle. */
    int[] stageRewards = {100, 2, 150, 2, 200, 2, 250, 3, 300, 3, 350, 3, 400, 4, 450, 4, 500, 5};
    /** One hint per mission of each battle (as many as missionTexts has). */
    String[][] levelHints = {
        {"在绿色位置建造防御塔", "升级防御塔可以提高威力", "按0键使用战术"},
        {"机枪碉堡适合对付步兵", "在道路拐角处建塔效果更好", "升级防御塔可以提高威力"},
        {"平射炮适合对付坦克", "注意敌人的多条进攻路线", "按0键使用战术"},
        {"防空炮可以攻击飞机", "出售防御塔可以收回部分金钱", "高射炮只能攻击空中单位"},
        {"敌人首领生命值很高，集中火力", "科技树可以提高防御塔能力", "多建防御塔"},
        {"海上的敌人只能被岸防炮攻击", "善用战术扭转战局", "注意海上的敌人"},
        {"回字形道路可以延长敌人的行进时间", "集中火力消灭首领", "出售防御塔会减少火力"},
        {"高级防御塔对付首领更有效", "消灭所有敌人", "善用战术"},
        {"最后的决战，坚持到底", "集中火力消灭首领", "取得最后的胜利"}
    };
    /** The missions of each battle; the part from "(" on is shown only for the current battle. */
    String[][] missionTexts = {
        {"守住阵地(生命不少于10)", "消灭所有敌人", "建造5座防御塔"},
        {"守住阵地(生命不少于10)", "消灭所有敌人", "升级一座防御塔到顶级"},
        {"守住阵地(生命不少于10)", "消灭所有敌人", "使用一次战术"},
        {"守住阵地(生命不少于12)", "消灭所有敌人", "击落10架飞机"},
        {"守住阵地(生命不少于12)", "消灭敌人首领", "建造8座防御塔"},
        {"守住阵地(生命不少于12)", "消灭所有敌人", "击沉5艘船"},
        {"守住阵地(生命不少于15)", "消灭敌人首领", "不出售防御塔"},
        {"守住阵地(生命不少于15)", "消灭所有敌人", "使用三次战术"},
        {"守住阵地(生命不少于15)", "消灭敌人首领", "取得阿拉曼战役的胜利"}
    };
}
