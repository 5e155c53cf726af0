package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextAreaItem extends TextItem
{

    public TextAreaItem()
    {
        margin = 9;
        padding = 4;
        gap = 3;
    }

    /**
     * Here y holds the available width and x the top position. Height is textHeight plus gap on
     * each side; for example, textHeight 20 with gap 3 gives 26. The text is centred vertically
     * within that height.
     */
    public final void layout(TextBox box)
    {
        textArea = box;
        int textHeight = 0;
        if(textArea != null)
            textHeight = textArea.textHeight;
        int rowHeight = textHeight + gap + gap;
        itemHeight = rowHeight;
        int left = margin;
        box.setHeight(rowHeight);
        box.setBounds(left, x + (rowHeight - box.textHeight >> 1), y - left - padding, rowHeight);
    }

    /** A list row's top is x here. */
    final void place(int top)
    {
        x = top;
        layout(textArea);
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        // Recomputed on every paint so the text stays centred if x changes after layout.
        textArea.textY = x + (itemHeight - textArea.textHeight >> 1);
        textArea.paint(g);
    }

    public final void onPointerPressed()
    {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerPressed>>>>>>>>>>>");
        if(textArea != null)
            textArea.onPointerPressed();
    }

    public final void onPointerReleased()
    {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerReleased>>>>>>>>>>>");
        if(textArea != null)
            textArea.onPointerReleased();
    }

    public TextBox textArea;
    public int margin;
    public int padding;
    public int gap;
}
