/*
 * Photo bean with a selected flag; ItemDragCallback sees only selected photos as draggable, since
 * isDraggable returns that flag.
 */
package app.bean;

import app.ui.ItemDragCallback;

public class SelectablePhoto extends PhotoIndexed implements ItemDragCallback.Draggable
{
    public boolean selected;

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    @Override
    public boolean isDraggable()
    {
        return selected;
    }
}
