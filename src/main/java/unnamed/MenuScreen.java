package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
    public boolean running = false;
    private int state; //Current menu state
    private int selectedIndex; //Selected menu index
    private int[][] stateTable; //State navigation table
    private int[] itemIds; //Main items
    private int[] optionIds; //Options items
    private int[] subItemIds; //Sub menu items
    private int[] altItemIds; //Alternative items list
    private int scrollPosition; //Scroll position
    private int scrollSpeed; //Scroll speed
    private int pendingAction = -1; //Pending transition action
    private int pendingSubAction = -1; //Pending transition sub action
    private boolean dialogVisible; //Show dialog
    private int dialogId; //Dialog ID
    private int menuMode; //Menu creation mode
    private String versionText; //Version number
    private int optionMode; //Options mode (0, 1 or 2, set by configure)
    private String inputText; //Input text
    private int savedLeftSoftKey = -1;
    private int savedRightSoftKey = -1;
    private int savedLineCount = -1;
    private char[][] screenBuffer;
    private int dialogTextId; //Dialog text id

    public MenuScreen() {
        dialogId = -1;
        dialogTextId = -1;
        menuMode = -1;
        screenBuffer = new char[248][85];
        optionMode = 0;
        inputText = null; //No input text
        initTables();
    }

    //Set the MenuScreen to another format
    public final void configure(int mode, String inputText, String newVersionText)
        {
        this.versionText = newVersionText;
        this.inputText = inputText;
        switch (mode) {
        case 1:
            //Only with a non-empty input text, otherwise handled like mode 2
            if (this.inputText != null && this.inputText.length() > 0) {
                optionMode = 1;
                // Column 3 and 4 of state 2 are the soft keys set by enterState, so the text panel
                // gains a submit key (16) that handleKey only acts on in option mode 1.
                stateTable[2][3] = 16; //Left soft key
                stateTable[2][4] = 32; //Right soft key
                stateTable[2][5] = 26; //Text id
                return;
            }
        case 2:
            break;
        default:
            // Mode 0 and any unknown mode leave the text panel row of the state table as it was.
            optionMode = 0;
            return;
        }
        // Option mode 2 keeps only a left soft key of 1024, which handleKey treats as back in
        // state 2.
        optionMode = 2;
        stateTable[2][3] = 1024; //Left soft key
        stateTable[2][4] = -1; //No right soft key
        stateTable[2][5] = 143; //Text id
    }

    // Initialize navigation tables
    private void initTables() {
        //Columns: parent state, item position, title id, left soft key, right soft key, text id
        stateTable = new int[10][6];

        //Main menu (0)
        stateTable[0][0] = -1;
        stateTable[0][1] = -1;
        stateTable[0][2] = 122;
        stateTable[0][3] = 4;
        stateTable[0][4] = 8;
        stateTable[0][5] = -1;

        //Settings (1)
        stateTable[1][0] = 0;
        stateTable[1][1] = 3;
        stateTable[1][2] = 3;
        stateTable[1][3] = 4;
        stateTable[1][4] = 8;
        stateTable[1][5] = -1;

        //Sub menu (3)
        stateTable[3][0] = 0;
        stateTable[3][1] = 4;
        stateTable[3][2] = 4;
        stateTable[3][3] = 4;
        stateTable[3][4] = 8;
        stateTable[3][5] = -1;

        //Text panel with version (4)
        stateTable[4][0] = 0;
        stateTable[4][1] = 5;
        stateTable[4][2] = 5;
        stateTable[4][3] = -1;
        stateTable[4][4] = 8;
        stateTable[4][5] = 0;

        //Text panel (2)
        stateTable[2][0] = 0;
        stateTable[2][1] = 6;
        stateTable[2][2] = 6;
        stateTable[2][3] = -1;
        stateTable[2][4] = 8;
        stateTable[2][5] = 143;

        //Sub menu text panels (5 - 8)
        stateTable[5][0] = 3;
        stateTable[5][1] = 0;
        stateTable[5][2] = 150;
        stateTable[5][3] = -1;
        stateTable[5][4] = 8;
        stateTable[5][5] = 154;

        stateTable[6][0] = 3;
        stateTable[6][1] = 1;
        stateTable[6][2] = 151;
        stateTable[6][3] = -1;
        stateTable[6][4] = 8;
        stateTable[6][5] = 155;

        stateTable[7][0] = 3;
        stateTable[7][1] = 2;
        stateTable[7][2] = 152;
        stateTable[7][3] = -1;
        stateTable[7][4] = 8;
        stateTable[7][5] = 156;

        stateTable[8][0] = 3;
        stateTable[8][1] = 3;
        stateTable[8][2] = 153;
        stateTable[8][3] = -1;
        stateTable[8][4] = 8;
        stateTable[8][5] = 157;

        //Options
        optionIds = new int[3];
        optionIds[0] = 14;
        optionIds[1] = 15;
        optionIds[2] = 8;

        //Sub menu items
        subItemIds = new int[6];
        subItemIds[0] = 150;
        subItemIds[1] = 151;
        subItemIds[2] = 152;
        subItemIds[3] = 153;
        subItemIds[4] = 16;
        subItemIds[5] = 8;
    }

    //Set the menuMode item creation mode
    public final void setMode(int mode) {
        switch (mode) {
        case 0:
            menuMode = 0;
            // With a game in progress the alternative list is built; it never includes item 158,
            // even when a demo is available.
            if (Game.getInstance().hasGameInProgress())
                buildAltItems();
            else
                buildOptionItems();
            return;

        case 6:
            menuMode = 6;
            buildMainItems();
            return;

        case 7:
            menuMode = 7;
            buildOptionItems();
            return;

        default:
            menuMode = 0;
            buildOptionItems();
            return;
        }
    }

    //Main menu item creation
    private void buildMainItems() {
        int menuItemCount = 7;
        // One item is dropped when optionMode is 0, because item 6 is only shown for options modes
        // 1 and 2.
        if (optionMode == 0)
            menuItemCount = 6;
        if (Game.getInstance().settings.demoAvailable)
            menuItemCount++;
        //Prepare item arrays
        itemIds = new int[menuItemCount];
        int itemId = 0;
        //Close menu
        itemIds[itemId++] = 9;
        itemIds[itemId++] = 1;
        //Settings
        itemIds[itemId++] = 3;
        if (Game.getInstance().settings.demoAvailable)
            itemIds[itemId++] = 158;
        itemIds[itemId++] = 4;
        itemIds[itemId++] = 5;
        itemIds[itemId++] = 7;
        // Item 7 was written last; with item 6 enabled it moves one slot down so 6 sits just
        // before it, which needs the extra array slot counted above.
        if (optionMode != 0) {
            //Put item 6 before the last item
            itemIds[itemId - 1] = 6;
            itemIds[itemId] = 7;
        }

        // Column 1 holds each state's item position, so it must be rewritten to match the list
        // just built; this list has no item 2, so positions are one lower than in
        // buildOptionItems.
        stateTable[1][1] = 2; //Settings
        stateTable[3][1] = 3; //Sub menu
        stateTable[4][1] = 4; //Text panel with version
        stateTable[2][1] = 5; //Text panel
    }

    //Alternative menu item creation
    private void buildAltItems() {
        int menuItemCount = 8;
        if (optionMode == 0)
            menuItemCount = 7;

        //Prepare item arrays
        itemIds = new int[menuItemCount];
        int itemId = 0;
        //Close menu
        itemIds[itemId++] = 9;
        itemIds[itemId++] = 1;
        itemIds[itemId++] = 2;
        //Settings
        itemIds[itemId++] = 3;
        itemIds[itemId++] = 4;
        itemIds[itemId++] = 5;
        //Quit
        itemIds[itemId++] = 7;
        if (optionMode != 0) {
            //Put item 6 before the last item
            itemIds[itemId - 1] = 6;
            itemIds[itemId] = 7;
        }
        stateTable[1][1] = 3; //Settings
        stateTable[3][1] = 4; //Sub menu
        stateTable[4][1] = 5; //Text panel with version
        stateTable[2][1] = 6; //Text panel
    }

    //Standard menu item creation
    private void buildOptionItems() {
        int menuItemCount = 8;
        if (optionMode == 0)
            menuItemCount = 7;
        if (Game.getInstance().settings.demoAvailable)
            menuItemCount++;
        //Prepare item arrays
        itemIds = new int[menuItemCount];
        int itemId = 0;
        //Close menu
        itemIds[itemId++] = 9;
        itemIds[itemId++] = 1;
        itemIds[itemId++] = 2;
        //Settings
        itemIds[itemId++] = 3;
        if (Game.getInstance().settings.demoAvailable)
            itemIds[itemId++] = 158;
        itemIds[itemId++] = 4;
        itemIds[itemId++] = 5;
        //Quit
        itemIds[itemId++] = 7;
        if (optionMode != 0) {
            //Put item 6 before the last item
            itemIds[itemId - 1] = 6;
            itemIds[itemId] = 7;
        }
        stateTable[1][1] = 3; //Settings
        stateTable[3][1] = 4; //Sub menu
        stateTable[4][1] = 5; //Text panel with version
        stateTable[2][1] = 6; //Text panel
    }

    //Start the menu screen
    public final void open() {
        dialogVisible = false;
        // The soft keys, line count and text of the screen underneath are saved so close can put
        // them back.
        savedLeftSoftKey = Game.getInstance().leftSoftKey;
        savedRightSoftKey = Game.getInstance().rightSoftKey;
        savedLineCount = Game.getInstance().lineCount;
        Game.getInstance().saveText(screenBuffer);
        enterState(0);
        running = true;
    }

    //Quit the menu screen, continuing next frame
    public final void close() {
        Game.sprites.clear();
        Game.getInstance().queueCommand(savedLeftSoftKey, savedRightSoftKey);
        Game.getInstance().restoreText(screenBuffer, savedLineCount);
        // The saved values are reset so a second close does not restore stale state.
        savedLineCount = 0;
        savedLeftSoftKey = -1;
        savedRightSoftKey = -1;
        running = false;
    }

    // Update frame logic
    public final void update(long delta) {
        //Fade finished
        if (Game.getInstance().hasPendingAction()) {
            Game.getInstance().clearPending();
            if (pendingAction >= 0) {
                // The menu closes before openScreen so that the saved soft keys and text are
                // restored before the new game state takes over.
                close();
                if (pendingSubAction >= 0)
                    Game.getInstance().openScreen(pendingAction, pendingSubAction);
                else
                    Game.getInstance().openScreen(pendingAction, -1);
            }
        }
        Game.sprites.update(delta);
        if (scrollSpeed != 0) {
            // Scroll
            int dialogHeight = 10 * Game.getInstance().lineCount; //How tall the text is
            int frameHeight = 110; //Estimate of menu frame size
            int menuOffsetY = 0;
            //Don't scroll less than allowed
            if (dialogHeight < (frameHeight - menuOffsetY)) {
                scrollSpeed = 0;
                return;
            }
            // scrollSpeed is in 1/256 pixel units per delta unit, so a speed of 8 over a delta of
            // 32 moves the text one whole pixel (8 * 32 = 256).
            scrollPosition += scrollSpeed * delta; //Increment scroll position
            if (scrollPosition < 0)
                scrollPosition = 0; //Scroll top edge
            // scrollPosition is kept in 1/256 pixel units, so the limit is the overflow height
            // shifted left by 8; e.g. 15 lines give 150 px of text, 40 px over the 110 px frame,
            // so the limit is 40 << 8 = 10240.
            if (scrollPosition > ((dialogHeight - (frameHeight - menuOffsetY)) << 8)) // Pixel / 256
                scrollPosition = ((dialogHeight - (frameHeight - menuOffsetY)) << 8); //Scroll bottom edge
        }
    }

    //Render the entire frame using appropriate rendering methods
    public final void render(Graphics g) {
        // While fading out to a pending action nothing is drawn, so the closing menu does not
        // flash over the fade.
        if (Game.getInstance().busy && pendingAction >= 0)
            //Nothing while fading out to a pending action
            return;

        //Render dialog or menu screens
        if (dialogVisible) {
            // A visible dialog replaces the whole menu, including the soft keys and version text.
            Game.getInstance().drawMenu(g, 0, 120, dialogId, (int[]) null,
                -1, dialogTextId);
            return;
        }
        switch (state) {
        case 0:
            renderItems(g);
            break;
        case 1:
            renderSettings(g);
            break;
        //Text panels
        case 2:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            // All text panel states share one renderer; column 2 of the state table supplies the
            // window title id.
            renderPanel(g, stateTable[state][2], 135, 160);
            break;
        case 3:
            renderOptions(g);
            break;
        case 9:
            renderAltList(g);
        }
        //Render soft keys
        Game.getInstance().drawOverlay(g);
        //Print version text
        if (versionText != null && state == 4)
            //Render version info
            Game.getInstance().textStyle.drawText(g, "v" + versionText, Game.getInstance().getWidth() - 1,
                Game.getInstance().getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    //Render sub menu
    private void renderOptions(Graphics g) {
        //Set up window text
        Game.getInstance().drawMenu(g, 3, 120, stateTable[state][2],
            subItemIds, selectedIndex, -1);
    }

    //Render menu selection
    private void renderAltList(Graphics g) {
        if (g == null)
            return;
        if (stateTable == null)
            return;
        if (altItemIds == null)
            return;
        //Set up window text
        Game.getInstance().drawMenu(g, 3, 120, stateTable[state][2],
            altItemIds, selectedIndex, -1);
    }

    //Render menu selection
    private void renderItems(Graphics g) {
        if (g == null)
            return;
        if (stateTable == null)
            return;
        if (itemIds == null)
            return;
        //Set up window text
        Game.getInstance().drawMenu(g, 3, 120, stateTable[state][2],
            itemIds, selectedIndex, -1);
    }

    //Render settings menu
    private void renderSettings(Graphics g) {
        //Determine labels
        String[] ss = new String[optionIds.length];
        for (int i = 0; i < optionIds.length; i++) {
            //Get values
            String s = new String();
            if (optionIds[i] == 14) {
                // Checkboxes
                if (Game.getInstance().settings.soundEnabled)
                    s += Game.getInstance().getString(17);
                else
                    s += Game.getInstance().getString(18);
            } else if (optionIds[i] == 15) {
                if (Game.getInstance().settings.vibrationEnabled)
                    s += Game.getInstance().getString(17);
                else
                    s += Game.getInstance().getString(18);
            }
            //Set text string
            if (s.length() <= 0)
                ss[i] = Game.getInstance().getString(optionIds[i]);
            else
                ss[i] = Game.getInstance().getString(optionIds[i]) + ": " + s;
        }
        //Render dialog
        Game.getInstance().drawMenu(g, 3, 120, 3, ss, selectedIndex, -1);
    }

    //Render panel around text
    private void renderPanel(Graphics g, int titleId, int totalWidth, int totalHeight) {
        // Backup the graphics
        int xclip = g.getClipX();
        int yclip = g.getClipY();
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();
        // Get the shortcuts for panel coords
        int xcenter = Game.getInstance().getWidth() >> 1;
        int ycenter = Game.getInstance().getHeight() >> 1;
        int xpos = xcenter - (totalWidth >> 1);
        int ypos = ycenter - (totalHeight >> 1);
        int width = totalWidth - 10; //Hard-coded frame dimensions
        int fheight = totalHeight - 28; //Hard-coded frame dimensions
        int yoffset = 20; //Hard-coded frame dimensions
        int frameXPos = xcenter - (width >> 1);
        int frameYPos = ypos + yoffset;
        int frameWidth = width - 2;
        int frameHeight = fheight - yoffset - 2;
        int frameYOffset = frameYPos + 10 + 1;
        int frameXOffset = frameXPos + 1;

        //Render the window
        Game.getInstance().drawWindow(g, 3, xpos, ypos, totalWidth, totalHeight, titleId);

        //Clip printing inside frame
        g.setClip(frameXOffset, frameYOffset, frameWidth, frameHeight);
        // Render the text
        Game.getInstance().drawText(g, dialogTextId, Game.getInstance().textStyle, width - 12, 10, xcenter,
            (frameYOffset + 1 - (scrollPosition >> 8)), Graphics.TOP | Graphics.HCENTER);

        //Reset clip
        g.setClip(xclip, yclip, clipw, cliph);

        //Write borders
        g.setColor(0x9F0002);
        g.drawRect(frameXPos, frameYPos, width, fheight);

        //Render scroller if enough text is present
        int textHeightEst = 10 * Game.getInstance().lineCount; //How tall the text is
        // The scroll bars appear only when the estimated text height exceeds the inner frame
        // height, the same condition update uses to allow scrolling.
        if (textHeightEst > frameHeight) {
            int rectHeight = 10; //Scroll box frame dimension
            int rectPadding = 1; //Scroll box frame dimension
            int rectYPos = 5; //Scroll box frame dimension

            //Upper scroll border
            if (scrollSpeed < 0 && scrollPosition > 0)
                g.setColor(16716800);
            g.drawRect(frameXPos, frameYPos, width, rectHeight);

            //Draw box on upper scroll edge
            if (scrollSpeed < 0 && scrollPosition > 0)
                g.setColor(0x9F0002);
            else
                g.setColor(16716800);
            g.fillRect(frameXPos + rectPadding, frameYPos + rectPadding, width - rectPadding,
                rectHeight - rectPadding);
            //Draw arrow on upper scroll edge
            if (scrollSpeed < 0 && scrollPosition > 0)
                Game.sprites.drawLayer(g, 29, 0, xcenter, frameYPos + rectYPos);
            else if (scrollPosition > 0)
                Game.sprites.drawLayer(g, 30, 0, xcenter, frameYPos + rectYPos);

            //Lower scroll border
            if (scrollSpeed > 0 && scrollPosition < ((textHeightEst - frameHeight) << 8))
                g.setColor(16716800);
            else
                g.setColor(0x9F0002);
            g.drawRect(frameXPos, frameYPos + fheight - rectHeight, width, rectHeight);

            //Draw box on lower scroll edge
            if (scrollSpeed > 0 && scrollPosition < ((textHeightEst - frameHeight) << 8))
                g.setColor(0x9F0002);
            else
                g.setColor(16716800);
            g.fillRect(frameXPos + rectPadding, frameYPos + fheight - rectHeight + rectPadding, width - rectPadding,
                rectHeight - rectPadding);
            //Draw arrow on lower scroll edge
            if (scrollSpeed > 0 && scrollPosition < ((textHeightEst - frameHeight) << 8))
                Game.sprites.drawLayer(g, 26, 0, xcenter, frameYPos + fheight - rectYPos);
            else if (scrollPosition < ((textHeightEst - frameHeight) << 8))
                Game.sprites.drawLayer(g, 27, 0, xcenter, frameYPos + fheight - rectYPos);
        }
    }

    //Handle user input
    public final void handleKey(int keys, int code) {
        // Input is ignored during a fade so a transition cannot be started twice.
        if (Game.getInstance().busy)
            return;
        //Dialog
        if (dialogVisible) {
            handleDialogKey(keys, code);
            return;
        }
        switch (state) {
        //Main menu
        case 0:
            if (code == 8) //Back
                close();
            else if (code == 4 || (keys & 0x1020) > 0)
                activateItem();
            else
                moveSelection(keys, itemIds.length);
            Game.getInstance().refresh();
            // Keys are cleared after each main menu action so one press is not handled twice.
            Game.getInstance().clearKeys();
            return;

        //Settings
        case 1:
            if (code == 8) //Back
            {
                // Settings are saved when leaving with back, just as with the back item in
                // toggleOption.
                Game.getInstance().settings.save();
                goBack();
            } else if (code == 4 || (keys & 0x1020) > 0)
                toggleOption(keys, code);
            else
                moveSelection(keys, optionIds.length);
            return;

        //Text panel
        case 2:
            if (code == 1024 || code == 8 || code == 32) //Back
                goBack();
            //Submit the input text in option mode 1
            else if (optionMode == 1 && code == 16)
                Game.getInstance().submitInput(this.inputText);
            else
                setScrollSpeed(keys);
            return;
        //Sub menu
        case 3:
            if (code == 8) //Back
                goBack();
            else if (code == 4 || (keys & 0x1020) > 0)
                activateSubItem();
            else
                moveSelection(keys, subItemIds.length);
            return;
        //Text panels
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            if ((keys & 0x1000) > 0 || (keys & 0x20) > 0 || code == 1024 || code == 8) //Select || Back
                goBack();
            else
                setScrollSpeed(keys);
            return;
        }
    }

    //Handle user input during a dialog
    private void handleDialogKey(int keys, int code) {
        if (code == 16) {
            //Menu confirmed
            if (state == 0) {
                // The confirmed item decides the transition; pendingAction and pendingSubAction
                // are handed to openScreen once the fade ends.
                switch (itemIds[selectedIndex]) {
                case 7:
                    //Quit
                    Game.getInstance().quit();
                    break;
                case 1:
                    dialogVisible = false;
                    pendingAction = 0;
                    pendingSubAction = 7;
                    Game.getInstance().beginTransition(0, 8, 96);
                    break;
                case 2:
                    dialogVisible = false;
                    pendingSubAction = -1;
                    pendingAction = 6;
                    Game.getInstance().beginTransition(0, 8, 96);
                    break;
                case 158:
                    dialogVisible = false;
                    pendingSubAction = 18;
                    pendingAction = 0;
                    Game.getInstance().beginTransition(0, 8, 96);
                    break;
                }
            }
            //Sub menu item 16 confirmed
            else if (state == 3 && subItemIds[selectedIndex] == 16) {
                dialogVisible = false;
                pendingSubAction = -1;
                pendingAction = 7;
                Game.getInstance().beginTransition(0, 8, 96);
            }
        } else if (code == 32 || code == 8) //Key to go back
        {
            //Go back
            dialogVisible = false;
            // The dialog replaced the soft keys, so the current state's own keys are put back from
            // its table row.
            Game.getInstance().queueCommand(stateTable[state][3],
                stateTable[state][4]); //Restore the state's soft keys
        }
        //Update input signal
        Game.getInstance().refresh();
        Game.getInstance().clearKeys();
    }

    //Update the selection index by adding the value
    private void moveSelection(int keys, int itemCount) {
        if ((keys & 0x2004) > 0) {
            // Adding itemCount before the modulo keeps the index positive when moving up from 0;
            // e.g. with 7 items, index 0 wraps to (0 + 6) % 7 = 6.
            selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
            // The handled keys are released so holding a key does not skip several items in one
            // press.
            Game.getInstance().queueCommand(0x2004);
        } else if ((keys & 0x4100) > 0) {
            // Moving down wraps from the last index back to 0.
            selectedIndex = ++selectedIndex % itemCount;
            Game.getInstance().queueCommand(0x4100);
        }
    }

    //Update the scrolling
    private void setScrollSpeed(int keys) {
        // The speed holds only while the key is held; any other input stops scrolling.
        if ((keys & 0x2004) > 0)
            scrollSpeed = -8;
        else if ((keys & 0x4100) > 0)
            scrollSpeed = 8;
        else
            scrollSpeed = 0;
    }

    //Execute sub menu item action
    private void activateSubItem() {
        switch (subItemIds[selectedIndex]) {
        //Back
        case 8:
            goBack();
            break;

        case 150:
            enterState(5);
            return;
        case 151:
            enterState(6);
            return;
        case 152:
            enterState(7);
            return;
        case 153:
            enterState(8);
            return;

        case 16:
            //User confirmation
            showDialog(106, 115);
            return;
        }
    }

    //Execute primary item action
    private void activateItem() {
        switch (itemIds[selectedIndex]) {
        case 1:
            //Show confirmation dialog
            switch (menuMode) {
            case 0:
                showDialog(106, 27);
                break;
            case 6:
                showDialog(106, 114);
                break;
            case 7:
                showDialog(106, 116);
                break;
            }
            return;
        case 2:
            //Show confirmation dialog
            showDialog(106, 27);
            switch (menuMode) {
            case 0:
                showDialog(106, 27);
                break;
            case 7:
                showDialog(106, 116);
                break;
            }
            return;
        //Settings
        case 3:
            enterState(1);
            return;
        //Sub menu
        case 4:
            enterState(3);
            return;
        //Text panel with version
        case 5:
            enterState(4);
            return;
        //Text panel
        case 6:
            enterState(2);
            return;
        //Close menu
        case 9:
            close();
            return;
        case 10:
            return;
        case 158:
            //Show confirmation dialog
            showDialog(106, 27);
            switch (menuMode) {
            case 0:
                showDialog(106, 27);
                break;
            case 7:
                showDialog(106, 116);
                break;
            }
            return;

        //Quit
        case 7:
            //Show dialog to confirm quit
            showDialog(-1, 25);
            break;

        }
    }

    //Execute settings item action
    private void toggleOption(int keys, int code) {
        // Bits 0x1000 and 0x20 or key 4 select the current setting; other keys leave it unchanged.
        if ((keys & 0x1000) > 0 || (keys & 0x20) > 0 || code == 4) {
            //Toggle checkboxes
            if (optionIds[selectedIndex] == 14) {
                Game.getInstance().settings.soundEnabled = !Game.getInstance().settings.soundEnabled;
                Game.audio.setEnabled(Game.getInstance().settings.soundEnabled);
                // The sound is played only after enabling, so the player hears that sound is now
                // on.
                if (Game.getInstance().settings.soundEnabled)
                    Game.audio.playSound(1120);
            } else if (optionIds[selectedIndex] == 15) {
                Game.getInstance().settings.vibrationEnabled = !Game.getInstance().settings.vibrationEnabled;
                if (Game.getInstance().settings.vibrationEnabled)
                    Game.getInstance().vibrate();
            } else if (optionIds[selectedIndex] == 8) {
                //Return to previous screen and save settings
                Game.getInstance().settings.save();
                goBack();
            }
            // The same select bits tested in handleKey, released so one press toggles only once.
            Game.getInstance().queueCommand(0x1020);
            Game.getInstance().refresh();
        }
    }

    //Show confirmation dialog
    private void showDialog(int imageId, int dialogLabel) {
        dialogVisible = true;
        dialogId = imageId;
        dialogTextId = dialogLabel;
        // Dialogs always use soft keys 16 (confirm) and 32 (back), as handled in handleDialogKey.
        Game.getInstance().queueCommand(16, 32); //Soft keys of the dialog
        Game.getInstance().showText(dialogLabel, Game.getInstance().textStyle, 116);
    }

    //Enter new state
    private void enterState(int newState) {
        // Entering any state resets scroll, selection and pending actions, so a new panel always
        // starts at its top with the first item selected.
        Game.sprites.clear();
        scrollPosition = 0;
        scrollSpeed = 0;
        pendingAction = -1; //Clear pending actions
        pendingSubAction = -1;
        selectedIndex = 0;
        state = newState;
        Game.getInstance().queueCommand(
            stateTable[state][3], //Left soft key
            stateTable[state][4]); //Right soft key
        //Prepare the state's text if it has one
        if (stateTable[state][5] >= 0) {
            dialogTextId = stateTable[state][5];
            Game.getInstance().showText(stateTable[state][5], Game.getInstance().textStyle, 123);
        }
        //Consume current action signals
        Game.getInstance().clearKeys();
        Game.getInstance().refresh();
    }

    //Go to the parent state if there is one
    private void goBack() {
        int goTo;
        //Navigate if appropriate, with the cursor back on the item that opened this state
        if ((goTo = stateTable[state][0]) >= 0) {
            int position = stateTable[state][1];
            enterState(goTo);
            selectedIndex = position;
        }
    }
}
