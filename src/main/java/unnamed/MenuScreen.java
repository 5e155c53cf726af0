/*
 * A base menu screen with coloured top bands, a grey content area, a white focus rectangle and a
 * 25 px soft-key bar. Components added through addItem get this screen as their listener, so their
 * onSelect calls arrive here. paintMenu draws the background chosen by state, then the labels in
 * menuLabels picked by leftKeyIndex and rightKeyIndex. Key 99, or a tap on the left label, opens a
 * SubMenu in AssetStore.screenStack[1]. Key 98, or a tap on the right label, either goes back
 * through AssetStore or calls onBack. refreshFocus, activateFocus and ensureFocus decide which
 * component holds focus.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Referenced classes of package unnamed:
//            ComponentContainer, EventListener, Fonts, SpinnerPanel,
//            PaddedItemLabel, ItemLabel, TextItem, Container, CheckItem,
//            TextAreaItem, Focusable, Component, AssetStore, KeyState,
//            SubMenu, HitTest

public class MenuScreen extends ComponentContainer implements EventListener {

	/**
	 * The focus rectangle is inset 4 px on each side and starts at y 28; its height loses 56 px,
	 * e.g. a 240x320 screen gives a 232x264 area.
	 */
	public MenuScreen() {
		menuLabels =
			(new String[] { "菜单", "上一级" });

		System.out.println("..........father init");

		 focusX = 0x4;
         focusY = 0x1c;
         focusWidth = width - 0x4 - 0x4;
         focusHeight = height - 0x19 - 0x19 - 0x3 - 0x3;
         // 设置左、右软键(定位按键)所对应的选项
         leftKeyIndex = 0;
         rightKeyIndex = 0x00000001;
	}

	/**
	 * Both labels sit in the bar that starts 25 px above the bottom and are vertically centred as
	 * (25 - fontHeight) >> 1. The left label is anchored TOP|LEFT at x 9, the right one TOP|RIGHT
	 * at width - 9; the same labels are drawn again below in the same colour and position.
	 */
	public void paintMenu(Graphics g) {
		paintState(g);
		 // 左软键.
        {
            MenuScreen menuscreen = this;
            int keyBarY = menuscreen.height - 0x19;

            g.setColor(0xffffff);
            g.drawString(menuscreen.menuLabels[menuscreen.leftKeyIndex], 0x9,
                    keyBarY + ((0x19 - g.getFont().getHeight()) >> 0x1), 20);
            // 右软键.
            g.drawString(menuscreen.menuLabels[menuscreen.rightKeyIndex],
                    menuscreen.width - 0x9, keyBarY
                    + ((0x19 - g.getFont().getHeight()) >> 0x1), 24);

        }
		 // 左软键.
        {
            MenuScreen menuscreen = this;
            int keyBarY = menuscreen.height - 0x19;

            g.setColor(0xffffff);
            g.drawString(menuscreen.menuLabels[menuscreen.leftKeyIndex], 0x9,
                    keyBarY + ((0x19 - g.getFont().getHeight()) >> 0x1), 20);
        }
		paintRightKey(g);
	}


    protected final void paintRightKey(Graphics g) {
		MenuScreen menuscreen = this;
		int keyBarY = menuscreen.height - 0x19;

		g.setColor(0xffffff);
		g.drawString(menuscreen.menuLabels[menuscreen.rightKeyIndex],
				menuscreen.width - 0x9,
				keyBarY + ((0x19 - g.getFont().getHeight()) >> 0x1), 24);
	}

	
	 /**
	  * Layout is chosen by state: 2 adds the title in the top band, 3 leaves the top bands out and
	  * stretches the focus area, and 1 or any other value uses paintDefault.
	  */
	 protected final void paintState(Graphics g) {
	        MenuScreen menuscreen = this;

	        switch (menuscreen.state) {
	            default:
	                menuscreen.paintDefault(g);
	                return;

	            case 1:
	                menuscreen.paintDefault(g);
	                return;
	            case 2:
	                g.setClip(menuscreen.x, menuscreen.y, menuscreen.width,
	                        menuscreen.height);
	                g.setColor(0xffffff);
	                g.fillRect(menuscreen.x, menuscreen.y, menuscreen.width,
	                        menuscreen.height);

	                int bandY = menuscreen.y;
	                g.setColor(0x59a9de);
	                g.fillRect(menuscreen.x, bandY, menuscreen.width, 12);
	                bandY += 0xc;

	                g.setColor(0x3296d4);
	                g.fillRect(menuscreen.x, bandY, menuscreen.width, 11);
	                g.setFont(Fonts.font);
	                g.setColor(0xffffff);
	                // A null title is replaced with "" so drawString gets a string.
	                if (menuscreen.title == null) {
	                    menuscreen.title = "";
	                }
	                // The title is centred horizontally and placed (25 - fontHeight) >> 1 from the
	                // top of the canvas, not from menuscreen.y.
	                g.drawString(menuscreen.title, menuscreen.width / 0x2,
	                        0x19 - g.getFont().getHeight() >> 0x1, 17);
	                bandY = menuscreen.y + menuscreen.height - 11;
	                g.setColor(0x3296d4);
	                g.fillRect(menuscreen.x, bandY, menuscreen.width, 11);
	                bandY -= 0xc;
	                g.setColor(0x59a9de);
	                g.fillRect(menuscreen.x, bandY, menuscreen.width, 0xc);
	                // The grey content area runs from y 23 to 23 px above the bottom, hence height
	                // - 46.
	                g.setColor(12703200);
	                g.fillRect(menuscreen.x, 23, menuscreen.width,
	                        menuscreen.height - 46);
	                g.setColor(0xffffff);
	                g.fillRect(menuscreen.focusX, menuscreen.focusY,
	                        menuscreen.focusWidth, menuscreen.focusHeight);
	                return;

	            case 3:
	                g.setClip(menuscreen.x, menuscreen.y,
	                        menuscreen.width, menuscreen.height);
	                g.setColor(0xffffff);
	                g.fillRect(menuscreen.x, menuscreen.y,
	                        menuscreen.width, menuscreen.height);
	                int bottomBandY = menuscreen.y + menuscreen.height - 11;
	                g.setColor(0x3296d4);
	                g.fillRect(menuscreen.x, bottomBandY,
	                        menuscreen.width, 11);
	                bottomBandY -= 0xc;
	                g.setColor(0x59a9de);
	                g.fillRect(menuscreen.x, bottomBandY,
	                        menuscreen.width, 0xc);
	                g.setColor(12703200);
	                g.fillRect(menuscreen.x, 23,
	                        menuscreen.width, menuscreen.height
	                                - 46);
	                g.setColor(0xffffff);
	                // In state 3 the white area starts at y and stops 28 px short of the bottom.
	                g.fillRect(menuscreen.focusX, menuscreen.y,
	                        menuscreen.focusWidth,
	                        menuscreen.height - 25 - 3);
	                return;

	        }
	    }

	/**
	 * Paints in layers, each covering the last: white fill, a 12 px and an 11 px top band, the
	 * back icon centred in the top 25 px, the mirrored bottom bands, the grey content area and the
	 * white focus rectangle.
	 */
	private void paintDefault(Graphics g) {
		g.setClip(x, y, width, height);
		g.setColor(0xffffff);
		g.fillRect(x, y, width, height);
		int bandY = y;

		g.setColor(0x59a9de);
		g.fillRect(x, bandY, width, 12);
		bandY += 12;

		g.setColor(0x3296d4);
		g.fillRect(x, bandY, width, 11);

		g.drawImage(AssetStore.backIcon, 2, (25 - AssetStore.backIcon.getHeight()) >> 1,
                20);
		
		bandY = y + height;
		bandY -= 11;
		g.setColor(0x3296d4);
		g.fillRect(x, bandY, width, 11);
		bandY -= 12;
		g.setColor(0x59a9de);
		g.fillRect(x, bandY, width, 12);
		g.setColor(12703200);

		g.fillRect(x, 23, width, height - 46);

		g.setColor(0xffffff);
		g.fillRect(focusX, focusY, focusWidth, focusHeight);
	}

	/**
	 * Receives selections from components added with addItem; subclasses override it.
	 */
	public void onSelect(Object source, int index) {
	}

	 /**
	  * Reads KeyState.keyCode, not softKey. An empty left label disables the SubMenu, and 98 goes
	  * back through AssetStore only when the right label matches the fixed string.
	  */
	 public void handleSoftKey() {
	        super.handleSoftKey();
	        MenuScreen menuscreen = this;
	        if (KeyState.keyCode == 99) {

	            if (!menuscreen.menuLabels[0].equals("")) {
	                SubMenu submenu = new SubMenu();
	                AssetStore.screenStack[1] = submenu;
	                return;
	            }
	        } else if (KeyState.keyCode == 98) {
	            if ("\u8FD4\u56DE\u6E38\u620F".equals(menuscreen.menuLabels[1])) {
	                AssetStore.goBack();
	                return;
	            }
	            onBack();
	        }
	    }

	/**
	 * Setting the listener first makes the component report its selections to this screen.
	 */
	public final void addItem(Component component) {
		component.listener = this;
		components.addElement(component);
	} 
	/**
	 * Builds a non-cycling SpinnerPanel with a PaddedItemLabel on the left and an ItemLabel on the
	 * right, focuses the left one and adds the row to the screen. Each label is half the screen
	 * width less width / 50 and 2 px, e.g. 240 gives 114. The labels use this screen's font, while
	 * the row uses Fonts.buttonFont.
	 */
	public final Container addButtonRow(String leftLabel, String rightLabel,
			int x, int y, int w, int h, int padding) {
		SpinnerPanel row = new SpinnerPanel();
		row.font = Fonts.buttonFont;
		row.setBounds(x, y, w, h);
		row.cycling = false;

		TextItem leftButton = new PaddedItemLabel(this, leftLabel, font);

		
		leftButton.width = width / 2 - width / 50 - 2;

		leftButton.height = h;
		leftButton.y = y;
		row.addItem(leftButton); 
		leftButton.spacing = padding;

		TextItem rightButton = new ItemLabel(this, rightLabel, font);
		rightButton.width = width / 2 - width / 50 - 2;
		rightButton.height = h;
		rightButton.y = y;
		row.addSecondaryItem(rightButton);
		rightButton.spacing += 4;

		row.active = true;
		row.setFocus(0);

		addItem(row);
		return row;
	}

	/**
	 * The first pass clears focus on every component, including an inner text area or check
	 * container. The second pass gives focus to the first focusable component only and lets it
	 * refresh its own focus.
	 */
	public void refreshFocus() {
		int count = components.size();
		for (int j = 0; j < count; j++) {
			Component component = (Component) components.elementAt(j);
			if (component instanceof Focusable) {
				Focusable focusable = (Focusable) component;
				focusable.focused = false;
			} else if (component instanceof Container) {
				Container container = (Container) component;
				container.active = false;
				TextItem item = container.getSelected();
				if (item != null)
					if (item instanceof TextAreaItem)
						((TextAreaItem) item).textArea.active = false;
					else if (item instanceof CheckItem)
						((CheckItem) item).container.active = false;
			} else if (component instanceof CheckItem)
				((CheckItem) component).container.active = false;
		}

		for (int i = 0; i < count; i++) {
			Component component = (Component) components.elementAt(i);
			if (component.isFocusable()) {
				if (component instanceof Focusable)
					((Focusable) component).focused = true;
				if (component instanceof Container)
					((Container) component).active = true;
				if (component instanceof CheckItem)
					((CheckItem) component).container.active = true;
				component.refreshFocus();
				return;
			}
		}

	}

	/**
	 * A press in the bottom 25 px is treated as a soft-key tap. Otherwise the loop clears the
	 * focus flag of each Focusable up to and including the first focusable component, gives that
	 * component focus and lets it handle the press; later components are left as they are.
	 */
	public void activateFocus() {
		if (KeyState.pointerY > KeyState.screenHeight - 25) {
			handleTap();
			return;
		}
		int count = components.size();
		for (int j = 0; j < count; j++) {
			Component component = (Component) components.elementAt(j);
			if (component instanceof Focusable) {
				Focusable focusable = (Focusable) component;
				focusable.focused = false;
			}
			if (component.isFocusable()) {
				if (component instanceof Focusable) {
					Focusable focusable = (Focusable) component;
					focusable.focused = true;
				}
				if (component instanceof Container) {
					Container container = (Container) component;
					container.active = true;
				}
				System.out.println("-------------------------is in "
						+ component);
				component.activateFocus();
				return;
			}
		}

	}

	/**
	 * The left hit box spans the width of the menu label plus 20 px from x 0; the right box is as
	 * wide as the return label plus 10, ending near the right edge. Both start 25 px above the
	 * bottom and are 30 px high.
	 */
	public void handleTap() {
		if (HitTest.contains(KeyState.pointerX, KeyState.pointerY, 0,
				KeyState.screenHeight - 25, Fonts.font.stringWidth("菜单") + 20,
				30)) {
			if (!menuLabels[0].equals("")) {
				SubMenu submenu = new SubMenu();
				AssetStore.screenStack[1] = submenu;
				return;
			}
		} else if (HitTest.contains(KeyState.pointerX, KeyState.pointerY,
				KeyState.screenWidth
						- Fonts.font.stringWidth("返回游戏") - 9, KeyState.screenHeight
						- 25, Fonts.font.stringWidth("返回游戏") + 10, 30)) {
			if ("返回游戏".equals(menuLabels[1])) {
				AssetStore.goBack();
				return;
			}
			onBack();
		}
	}

	/**
	 * Called for the right soft key when its label is not the return label; empty by default.
	 */
	public void onBack() {
	}

	 /**
	  * If no component already holds focus (a focused Focusable, an active check container or an
	  * active Container), the first Focusable or Container is given focus. A Container also enters
	  * its own focus.
	  */
	 public final void ensureFocus() {
	        boolean focusFound = false;
	        int count = components.size();
	        for (int j = 0; j < count; j++) {
	            Component component = (Component) components.elementAt(j);
	            if (component instanceof Focusable) {
	                if (((Focusable) component).focused) {
	                    focusFound = true;
	                    break;
	                }
	                continue;
	            }
	            if (component instanceof CheckItem) {
	                CheckItem checkItem = (CheckItem) component;
	                if (checkItem.container != null && checkItem.container.active) {
	                    focusFound = true;
	                    break;
	                }
	                continue;
	            }
	            if (component instanceof Container && ((Container) component).active) {
	                focusFound = true;
	                break;
	            }
	        }

	        if (!focusFound)
	            for (int k = 0; k < count; k++) {
	                Component component = (Component) components.elementAt(k);
	                if (component instanceof Focusable) {
	                    ((Focusable) component).focused = true;
	                    break;
	                }
	                if (component instanceof Container) {
	                    Container container = (Container) component;
	                    container.active = true;
	                    container.enterFocus();
	                    break;
	                }
	            }

	    }

	/**
	 * Index 0 is the left soft-key label and index 1 the right; an empty left label turns off the
	 * SubMenu.
	 */
	public String menuLabels[];
	/**
	 * Selects the background layout in paintState.
	 */
	public byte state;
	public String title = "";

}
