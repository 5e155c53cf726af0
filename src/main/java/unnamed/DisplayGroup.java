/*
 * Holds an ordered list of sprites, which may include nested groups, and draws them in layered
 * passes. paintLayer flattens the tree through collectLeaves into a new array and quicksorts it by
 * position.depth. It then picks which leaves to draw or paint from the layer id and, for Enemy
 * leaves, their phase and topmost flag. getSelected, setSelected and clear share selectedIndex,
 * which is reset to -1 whenever it no longer points inside the list. The group's own draw does
 * nothing, so its content appears only through paintLayer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DisplayGroup extends Sprite {

    /**
     * Backing store where count is the number of live entries; removeObject edits items, count and
     * size directly instead of going through ListBuffer methods.
     */
    public ListBuffer children;
    /**
     * -1 means no selection; getSelected also falls back to -1 when the list has shrunk below the
     * stored index.
     */
    public int selectedIndex = -1;
    private boolean drawEnabled = true;

    public DisplayGroup() {
        // Defaults to room for 50 entries.
        this(50);
    }

    public DisplayGroup(int initialCapacity) {
        this.children = new ListBuffer(initialCapacity);
    }

    public final int size() {
        return children.count;
    }

    public final Sprite getChild(int index) {
        // Only the upper bound is checked; a negative index goes straight to ListBuffer.get.
        if (index >= children.count) {
            return null;
        }
        return (Sprite) children.get(index);
    }

    @Override
	public final void draw(Graphics g) {
    }

    /**
     * Layer 1 draws only Enemy leaves in phase 3, and only when cameraOffset is 0 or 6. Layer 2
     * draws topmost enemies first, then every non-Enemy leaf and each enemy not in phase 2, using
     * draw, paint or both. Layer 3 gives phase-2 enemies both calls. Any other layerId draws
     * nothing, and every pass visits leaves in ascending depth.
     */
    public final void paintLayer(Graphics g, int layerId, int cameraOffset) {
        if (!drawEnabled) {
            return;
        }

        // Flatten nested groups, then sort the leaves by depth before drawing
        ListBuffer leafList = new ListBuffer(50);
        this.collectLeaves(leafList);
        // Copies only the count live slots, so the array length equals the number of leaves.
        Object[] objects = new Object[leafList.count];
        System.arraycopy(leafList.items, 0, objects, 0, leafList.count);

        Sprite[] allChildren;
        // An empty tree skips sorting, because sortByDepth reads arr[(0 + -1) / 2], which is
        // arr[0], and would fail on an empty array.
        if (objects.length == 0) {
            allChildren = null;
        } else {
            Sprite[] leaves = new Sprite[objects.length];
            System.arraycopy(objects, 0, leaves, 0, leaves.length);
            sortByDepth(leaves, 0, leafList.count - 1);
            allChildren = leaves;
        }

        if (allChildren == null || allChildren.length == 0) {
            return;
        }
        if (layerId == 1) {
            for (int i = 0; i < allChildren.length; i++) {
                if ((allChildren[i] instanceof Enemy) && (cameraOffset == 0 || cameraOffset == 6) && ((Enemy) allChildren[i]).phase == 3) {
                    allChildren[i].draw(g);
                }
            }

        } else if (layerId == 2) {
            for (int i = 0; i < allChildren.length; i++) {
                if ((allChildren[i] instanceof Enemy) && ((Enemy) allChildren[i])
                        .topmost) {
                    allChildren[i].draw(g);
                }
            }
            // Topmost enemies already got draw in the first loop, so this pass gives them only
            // paint. Phase-3 enemies under camera offset 0 or 6 got draw in layer 1 and likewise
            // only get paint here.
            for (int i = 0; i < allChildren.length; i++) {
                if (!(allChildren[i] instanceof Enemy)) {
                    allChildren[i].draw(g);
                } else if (((Enemy) allChildren[i]).phase != 2) {
                    if (((Enemy) allChildren[i]).topmost) {
                        allChildren[i].paint(g);
                    } else if ((cameraOffset == 0 || cameraOffset == 6) && ((Enemy) allChildren[i]).phase == 3) {
                        allChildren[i].paint(g);
                    } else {
                        // Every other enemy gets its draw and paint calls back to back.
                        allChildren[i].draw(g);
                        allChildren[i].paint(g);
                    }
                }
            }

        } else if (layerId == 3) {
            for (int i = 0; i < allChildren.length; i++) {
                if ((allChildren[i] instanceof Enemy) && ((Enemy) allChildren[i]).phase == 2) {
                    allChildren[i].draw(g);
                    allChildren[i].paint(g);
                }
            }
        }
    }

    public final int indexOf(Sprite obj) {
        // A null argument returns -1 without consulting the list.
        if (obj == null) {
            return -1;
        }
        return children.indexOf(obj);
    }

    public final void addChild(Sprite obj) {
        children.add(obj);
    }

    public final void removeChild(Sprite obj) {
        if (obj == null) {
            return;
        }
        children.remove(obj);
    }

    /**
     * Unlike removeChild, this matches by reference (==) and walks the backing array itself.
     */
    public final void removeObject(Object obj) {
        if (obj == null) {
            return;
        }
        ListBuffer list = this.children;
        // Locate the entry by identity and shift the following entries down
        int found = -1;
        for (int i = 0; i < list.count; i++) {
            if (list.items[i] == obj) {
                found = i;
                break;
            }
        }
        if (found == -1) {
            return;
        }
        for (int i = found + 1; i < list.count; i++) {
            list.items[i - 1] = list.items[i];
        }
        // size is set along with count so both fields describe the shortened list.
        list.count--;
        list.size = list.count;
    }

    public final void clear() {
        children.clear();
        selectedIndex = -1;
    }

    public final void moveBy(int dx, int dy) {
        // Moves only direct children; a nested group receives the same offset through its own
        // moveBy.
        for (int i = 0; i < size(); i++) {
            Sprite sprite = getChild(i);
            sprite.moveBy(dx, dy);
        }
    }

    public final Sprite getSelected() {
        if (selectedIndex == -1 || selectedIndex >= children.count) {
            selectedIndex = -1;
            return null;
        }
        return (Sprite) children.get(selectedIndex);
    }

    public final void setSelected(Sprite obj) {
        if (obj == null) {
            selectedIndex = -1;
            return;
        }
        // The index is stored, not the sprite, so later inserts or removals can make it point at a
        // different child.
        selectedIndex = children.find(obj);
    }

    /**
     * Depth-first, so leaves come out in tree order before sorting; groups themselves are never
     * added.
     */
    private void collectLeaves(ListBuffer out) {
        for (int i = 0; i < size(); i++) {
            if (getChild(i) instanceof DisplayGroup) {
                ((DisplayGroup)getChild(i)).collectLeaves(out);
            } else {
                out.add(getChild(i));
            }
        }
    }

    /**
     * In-place quicksort on position.depth over the inclusive range left..right. It is not stable,
     * so sprites of equal depth may change order. Example: depths {5,1,3} give pivot 1; i stops at
     * 0, j stops at 1, the swap gives {1,5,3}, and the recursion then sorts 1..2.
     */
    private void sortByDepth(Sprite[] arr, int left, int right) {
		int i = left;
		int j = right;
		int pivot = arr[(left + right) / 2].position.depth;

		while (true) {
			// The i < right and j > left checks keep both scans inside the range.
			while (arr[i].position.depth < pivot && i < right) {
				i++;
			}
			while (arr[j].position.depth > pivot && j > left) {
				j--;
			}
			if (i <= j) {
				Sprite tmp = arr[i];
				arr[i] = arr[j];
				arr[j] = tmp;
				i++;
				j--;
			}
			if (i > j) {
				break;
			}
		}
		if (left < j) {
			sortByDepth(arr, left, j);
		}
		if (right > i) {
			sortByDepth(arr, i, right);
		}
    }
}
