/*
 * Runs a multi-state career screen in which loadGame builds the sprites, camera, 3D scene, career
 * records and opponent entries, and tick, paint and handleKey then each dispatch on the integer
 * state. handleKey either changes state at once through setState or stores pendingState and starts
 * a transition; tick applies that pendingState once Game reports a pending action. setState does
 * exit work for the old state and entry work for the new one, and only then stores it, except for
 * states 12 and 16, which hand off and return. Point allocation is shared by handleSliderInput,
 * adjustSlider, tick and paint through sliderValues, budget, budgetCap and stepLimit. Appearance
 * choices live in attrIndex0 to attrIndex3 and reach the scene through applySelection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;

public final class DraftScreen extends Screen
{

    /**
     * Fills the lookup tables and per-instance state; tick and paint still do nothing until
     * loadGame finishes, because active stays false until then.
     */
    public DraftScreen()
    {
        // Label ids for the five stat rows, used by the allocation view and by paintStats.
        statLabelIds = new short[] {
        19, 20, 21, 22, 23
        };
        // Label ids for the six rows of the stats table drawn in state 4.
        labelIds = new short[] {
        49, 50, 51, 52, 53, 54
        };
        // Given to the camera rig as three position coordinates followed by three target
        // coordinates, the same order used with cameraPositions and cameraTargets; states 1 and 7
        // aim the camera with it.
        cameraPreset = new int[] {
            -393216, 0x40000, 851968, 163840, 0x40000, 32768
        };
        cameraRig = new CameraRig();
        headerIds = new int[5];
        barColors = new int[6];
        fillColors = new int[6];
        // One header label per appearance row; index 4 is the last row, which has no swatches.
        headerIds[0] = 55;
        headerIds[1] = 56;
        headerIds[2] = 57;
        headerIds[3] = 58;
        headerIds[4] = 59;
        // Swatch colours for row 0 of the appearance editor; fillColors below serves rows 1 to 3,
        // and both are drawn through drawBevelBox.
        barColors[0] = 11829352;
        barColors[1] = 9595726;
        barColors[2] = 7755836;
        barColors[3] = 11958618;
        barColors[4] = 14128758;
        barColors[5] = 13534814;
        fillColors[0] = 3158064;
        fillColors[1] = 1052927;
        fillColors[2] = 65280;
        fillColors[3] = 16743936;
        fillColors[4] = 16711680;
        fillColors[5] = 16777215;
        // One camera position per appearance row, indexed by selectedRow; row 4 is the view used
        // on entering state 0.
        cameraPositions = (new int[][] {
            new int[] {
                0x18000, 0x60000, 0x80000
            }, new int[] {
                -0x40000, 0x50000, 0x40000
            }, new int[] {
                0x50000, 0x40000, 0x40000
            }, new int[] {
                0x60000, 0x40000, 0x60000
            }, new int[] {
                -0x60000, 0x40000, 0xd0000
            }
        });
        // Look-at target paired by index with cameraPositions.
        cameraTargets = (new int[][] {
            new int[] {
                0x18000, 0x60000, 0
            }, new int[] {
                0x10000, 0x50000, 0x18000
            }, new int[] {
                0x10000, 0x40000, -32768
            }, new int[] {
                0x10000, 0x10000, -65536
            }, new int[] {
                0x28000, 0x40000, 0x8000
            }
        });
        // Fills the name-entry alphabet with A to Z at 0 to 25 and a space at 26, so the 3 by 9
        // grid in state 15 holds 27 characters. Cursor values 27 and 28 lie past the array and
        // stand for the two buttons. alphabet is static, so every construction rewrites the same
        // shared array.
        for(int i = 0; i < 26; i++)
            alphabet[i] = (char)('A' + i);

        alphabet[26] = ' ';
        nameBuffer = "";
        sliderValues = new short[5];
        for(int i = 0; i < 5; i++)
            sliderValues[i] = 0;

        // Ten slider sprites, two per stat row: the one at 2*row goes with decreasing and the one
        // at 2*row+1 with increasing, matching how handleSliderInput and paint index them.
        sliderSprites = new SliderSprite[10];
        for(int i = 0; i < 10; i++)
            sliderSprites[i] = Game.sprites.newSlider();

    }

    /**
     * Loads in stages, raising progress after each and checking isAborted between them. On abort
     * it sets done and returns with active still false, so tick and paint stay idle. The order
     * matters: the scene needs the player frame, buildEntries needs scene, player, careerRecords
     * and nameIndices, and the rank clamp and selectEntry need the built entries.
     */
    public final void loadGame()
    {
        super.progress = 1;
        Game.sprites.add(Game.spriteGroup, 1);
        Game.sprites.add(Game.spriteGroup, 2);
        Game.sprites.add(Game.spriteGroup, 3);
        Game.sprites.add(Game.spriteGroup, 4);
        Game.sprites.add(Game.spriteGroup, 0);
        Game.sprites.add(Game.spriteGroup, 5);
        Game.sprites.add(Game.spriteGroup, 6);
        Game.sprites.add(Game.spriteGroup, 7);
        Game.sprites.add(Game.spriteGroup, 8);
        Game.sprites.add(Game.spriteGroup, 9);
        Game.sprites.add(Game.spriteGroup, 11);
        super.progress = 5;
        if(Game.instance().isAborted())
        {
            done = true;
            return;
        }
        super.progress = 10;
        Game.sprites.add(Game.spriteGroup, 13);
        Game.sprites.add(Game.spriteGroup, 15);
        Game.sprites.add(Game.spriteGroup, 12);
        Game.sprites.add(Game.spriteGroup, 14);
        super.progress = 15;
        if(Game.instance().isAborted())
        {
            done = true;
            return;
        }
        // The camera is created here and handed to cameraRig, which moves it in tick and setState;
        // renderScene and the state 23 preview render through the same object.
        camera = new Camera();
        cameraRig.camera = camera;
        player = Game.players.getLastFrame();
        // Save data is told the player's frame before the scene is built, and setState(2) and
        // selectEntry tell it again later.
        Game.instance().saveData.setPlayer(player);
        super.progress = 20;
        if(Game.instance().isAborted())
        {
            done = true;
            return;
        }
        Game.instance().repaint();
        scene = Game.newScene();
        scene.owner = this;
        scene.init();
        // Event 10 carries a frame for the scene to show; applySelection sends the same event with
        // an altered copy.
        scene.sendEvent(10, player);
        SequenceAnimator.setPlaying(Game.getAnimator(), true);
        super.progress = 30;
        scene.build();
        scene.setStage(1);
        super.progress = 55;
        if(Game.instance().isAborted())
        {
            done = true;
            return;
        }
        Game.instance().repaint();
        // Records 0 to lastIndex-1 become careerRecords. nameIndices holds each record's position
        // in Game.nameTable in the same order, and falls back to the position of a fixed default
        // name when the record's name is not found.
        int i = Game.players.lastIndex();
        careerRecords = new Frame[i];
        nameIndices = new int[i];
        for(int j = 0; j < i; j++)
        {
            careerRecords[j] = Game.players.getFrame(j);
            int k;
            if((k = Game.nameTable.indexOf(careerRecords[j].name())) != -1)
                nameIndices[j] = k;
            else
                nameIndices[j] = Game.nameTable.indexOf("Career Guy");
        }

        super.progress = 65;
        if(Game.instance().isAborted())
        {
            done = true;
            return;
        }
        Game.instance().repaint();
        buildEntries();
        super.progress = 66;
        // Caps the rank at one past the last entry: with 15 entries a saved rank of 20 becomes 16,
        // so the player sorts after every entry.
        if(Game.instance().saveData.hasAdvance && Game.instance().saveData.rank > allEntries.length)
            Game.instance().saveData.rank = allEntries.length + 1;
        super.progress = 67;
        if(Game.instance().isAborted())
        {
            done = true;
            return;
        }
        // Chooses the first menu entry: 109 by default, 105 while a career is running and 110 once
        // it has ended. handleKey maps these to states 23, 16 and 7.
        int firstOption = 109;
        if(Game.instance().saveData.inCareer && !Game.instance().saveData.careerEnded)
            firstOption = 105;
        else
        if(Game.instance().saveData.inCareer && Game.instance().saveData.careerEnded)
            firstOption = 110;
        super.progress = 68;
        // selectEntry runs only when a career exists. Its other branch reads visibleEntries, which
        // buildVisibleList first fills on entering state 23.
        if(firstOption != 109)
            selectEntry();
        super.progress = 69;
        menuOptions[0] = firstOption;
        menuOptions[1] = 106;
        menuOptions[2] = 108;
        menuOptions[3] = 107;
        super.progress = 70;
        if(Game.instance().isAborted())
        {
            done = true;
            return;
        }
        Game.instance().repaint();
        // Starts the idle loops, 13 on even (decrease) sprites and 15 on odd ones; tick restarts
        // the same pair whenever one stops.
        for(int j = 0; j < 10; j++)
            if((j & 1) == 0)
                SliderSprite.play(sliderSprites[j], 13, true, true);
            else
                SliderSprite.play(sliderSprites[j], 15, true, true);

        super.progress = 80;
        // Marks the save data dirty and applies it before the first state is chosen.
        Game.instance().saveData.dirty = true;
        Game.instance().saveData.apply();
        super.progress = 90;
        if(Game.instance().isAborted())
        {
            done = true;
            return;
        }
        Game.instance().repaint();
        // A state already set to 7 is kept. Otherwise a finished tutorial opens the menu in state
        // 2, and an unfinished one starts a new player through resetForNewGame, which enters name
        // entry.
        if(state != 7)
            if(Game.instance().saveData.tutorialDone)
                setState(2);
            else
                resetForNewGame();
        super.progress = 100;
        Game.instance().repaint();
        // Setting done, active and suspended last keeps tick and paint idle until every stage
        // above has completed.
        done = true;
        active = true;
        suspended = false;
        Game.setBusy(false);
    }

    public final void resume()
    {
    }

    /**
     * Drops the camera, scene and preview model and clears active, so tick and paint return at
     * once. resume does nothing, so only another loadGame recreates them.
     */
    public final void release()
    {
        active = false;
        camera = null;
        scene = null;
        previewModel = null;
        Game.setBusy(false);
        suspended = true;
    }

    /**
     * Advances timers, sprites, the camera and the scene by elapsed. It applies any pending state
     * and runs the two deferred jobs: the appearance rebuild in state 0 and the preview build in
     * state 23.
     */
    public final void tick(long elapsed)
    {
        if(!active)
            return;
        // holdTimer counts down only while it is non-negative and then stays negative;
        // handleSliderInput reads a negative value as a key held long enough to step by 10.
        // Example: from 500, ticks of 60 reach 20 after eight ticks and -40 after nine.
        if(holdTimer >= 0)
            holdTimer = (short)(holdTimer - elapsed);
        // cooldown falls by elapsed and is floored at 0. handleSliderInput acts only at 0 and then
        // reloads it with 100, so slider steps come at most once per 100 units of elapsed time.
        cooldown = (short)(cooldown - elapsed);
        if(cooldown < 0)
            cooldown = 0;
        // Applies the state that handleKey stored before beginTransition, then clears the pending
        // flag so the state is applied once.
        if(Game.instance().hasPendingAction())
        {
            setState(pendingState);
            Game.instance().clearPending();
        }
        Game.sprites.update(elapsed);
        // Camera and scene animate only in the states that show the full scene or the stats panel;
        // elsewhere both stay frozen.
        if((state == 0 || state == 1 || state == 2 || state == 7) && scene != null)
        {
            cameraRig.update(elapsed);
            scene.update(elapsed);
        }
        // Every state 0 edit in handleKey sets delayTicks to 5, so applySelection runs on the
        // sixth tick after the last edit (5, 4, 3, 2, 1, 0, then apply). A burst of quick edits
        // therefore rebuilds the preview once.
        if(repeatPending && state == 0)
            if(delayTicks < 1)
            {
                applySelection();
                repeatPending = false;
            } else
            {
                delayTicks--;
            }
        // In the allocation states, sliders whose one-shot press animation (12 or 14) has ended
        // fall back to their idle loop, and every sprite is advanced each tick.
        if(!Game.instance().lockState.locked && (state == 1 || state == 7))
        {
            for(int i = 0; i < sliderSprites.length; i++)
            {
                if(!SliderSprite.isPlaying(sliderSprites[i]))
                    if(i % 2 == 0)
                        SliderSprite.play(sliderSprites[i], 13, true, true);
                    else
                        SliderSprite.play(sliderSprites[i], 15, true, true);
                SliderSprite.update(sliderSprites[i], elapsed);
            }

            // Points are still to be spent while budget remains and some stat is below its cap.
            int command = (budget > 0 && (Game.instance().saveData.stat0 + sliderValues[0] < 100 || Game.instance().saveData.stat1 + sliderValues[1] < 100 || Game.instance().saveData.stat2 + sliderValues[2] < 100 || Game.instance().saveData.stat3 + sliderValues[3] < 100 || Game.instance().saveData.stat4 + sliderValues[4] < 100)) ? -1 : 2;
            // The command is queued on every tick, so its value follows budget and stat changes
            // straight away.
            Game.instance().queueCommand(command, Game.ACTION_MENU);
        }
        // The preview for the current page is built only after delayTicks has run down. Paging
        // sets it to 10 so that passed-over pages are not built, and entering state 23 sets it to
        // 0 to build the first page at once. If buildModel throws, the message is shown and
        // previewModel stays null, so the next tick tries again.
        if(state == 23)
            if(delayTicks < 1)
                try
                {
                    if(pageIndex >= 0 && previewModel == null)
                    {
                        previewModel = visibleEntries[pageIndex].buildModel(this);
                        previewModel.setStage(1);
                    }
                }
                catch(Exception e)
                {
                    Game.instance().showError(e.getMessage());
                }
            else
                delayTicks--;
    }

    /**
     * Renders the 3D scene into g, with a viewport chosen by state. In the stats-panel states 2,
     * 27, 9 and 31 it is a 70 by 118 box at (11, 23); in the others it spans the full width from y
     * 64 to the bottom. The perspective aspect follows the viewport, so 70/118 gives about 0.59.
     */
    private void renderScene(Graphics g)
    {
        int mode = state;
        Graphics3D graphics3d = Graphics3D.getInstance();
        int viewportY = mode != 2 && mode != 27 && mode != 9 && mode != 31 ? 64 : 23;
        int viewportX = 0;
        int viewportHeight = Game.instance().getHeight() - viewportY;
        int viewportWidth = Game.instance().getWidth();
        if(mode == 2 || mode == 27 || mode == 9 || mode == 31)
        {
            viewportHeight = 118;
            viewportWidth = 70;
            viewportX = 11;
        }
        graphics3d.bindTarget(g);
        camera.setPerspective(40F,(float) viewportWidth / (float) viewportHeight, 1.0F, 35F);
        graphics3d.setViewport(0, 0, Game.instance().getWidth(), Game.instance().getHeight());
        graphics3d.setViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        if(scene != null)
            scene.render(graphics3d, camera);
        graphics3d.releaseTarget();
    }

    public final void paint(Graphics g)
    {
        // Returns before loadGame has finished or after release, when camera and scene may be
        // missing.
        if(!active)
            return;
        int state = this.state;
        Game game = Game.instance();
        switch(state)
        {
        // State 0 is the appearance editor: four rows of six swatches at y = 77 + row*26 (row 2
        // sits at 129), and a fifth row at y 174 that holds only its header.
        case 0:
        {
            Game.sprites.drawLayer(g, 6, 0, 0, 0);
            renderScene(g);
            Game.sprites.drawLayer(g, 8, 0, 0, 0);
            game.drawLabel(g, 118, game.iconFont, 14, 7, Graphics.TOP | Graphics.LEFT);
            // The swatch block starts 80 px from the right edge; six swatches 13 px apart span 78
            // px.
            int left = game.getWidth() - 80;
            int arrowX = left - 3;
            // Frame 0 marks row 4 and frame 1 a swatch row; the y value puts the arrow beside the
            // selected row.
            int arrowFrame = selectedRow != 4 ? 1 : 0;
            game.drawSprite(g, arrowX, 77 + selectedRow * 26 - 11, 110, arrowFrame);
            for(int row = 0; row < 4; row++)
            {
                game.drawLabel(g, headerIds[row], game.textStyle, left, 77 + row * 26 - 9, Graphics.TOP | Graphics.LEFT);
                // The chosen swatch is marked only on the selected row; the other rows show no
                // mark.
                int marked = -1;
                if(row == 0)
                    marked = attrIndex0;
                else
                if(row == 1)
                    marked = attrIndex1;
                else
                if(row == 2)
                    marked = attrIndex2;
                else
                if(row == 3)
                    marked = attrIndex3;
                if(row != selectedRow)
                    marked = -1;
                for(int col = 0; col < 6; col++)
                {
                    g.setColor(0);
                    g.drawRect(left + col * 13, 77 + row * 26, 10, 10);
                    if(col == marked)
                        Game.sprites.drawSprite(g, 1, left + col * 13, 77 + row * 26);
                    if(row == 0)
                        drawBevelBox(g, (left + 1) + col * 13, (77 + row * 26) + 1, 9, 9, barColors[col]);
                    else
                        drawBevelBox(g, (left + 1) + col * 13, (77 + row * 26) + 1, 9, 9, fillColors[col]);
                }

            }

            game.drawLabel(g, headerIds[4], game.textStyle, left, 174, Graphics.TOP | Graphics.LEFT);
            break;
        }

        // States 1 and 7 share the point-allocation view, 1 for a new player and 7 for raising an
        // existing one.
        case 1:
        case 7:
        {
            Game.sprites.drawLayer(g, 6, 0, 0, 0);
            renderScene(g);
            Game.sprites.drawLayer(g, 9, 0, 0, 0);
            int titleId = -1;
            if(state == 1)
                titleId = 119;
            else
            if(state == 7)
                titleId = 45;
            if(titleId != -1)
                game.drawLabel(g, titleId, game.iconFont, 14, 7, Graphics.TOP | Graphics.LEFT);
            // Rows are spaced by the height of sprite 22, and halfRow centres each row's text
            // vertically.
            int rowHeight = Game.sprites.measure(22, 0);
            int halfRow = rowHeight >> 1;
            // Centres the budget figure between the two label lines drawn at y 79 and 88.
            int budgetY = 79 + (9 + game.textStyle.lineHeight >> 1);
            game.drawLabel(g, 29, game.textStyle, 78, 79, Graphics.TOP | Graphics.LEFT);
            game.drawLabel(g, 30, game.textStyle, 78, 88, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, Integer.toString(budget), 167 - game.textStyle.charWidth('a'), budgetY, Graphics.VCENTER | Graphics.RIGHT);
            game.drawSprite(g, 75, 102 + selectedTrack * rowHeight, 110, 0);
            int vals[] = new int[5];
            // In state 1 the rows show only the points placed; in state 7 they show the saved stat
            // plus the points placed, so a stat of 62 with 5 placed shows 67.
            switch(state)
            {
            case 1:
                vals[0] = sliderValues[0];
                vals[1] = sliderValues[1];
                vals[2] = sliderValues[2];
                vals[3] = sliderValues[3];
                vals[4] = sliderValues[4];
                break;

            case 7:
                vals[0] = game.saveData.stat0 + sliderValues[0];
                vals[1] = game.saveData.stat1 + sliderValues[1];
                vals[2] = game.saveData.stat2 + sliderValues[2];
                vals[3] = game.saveData.stat3 + sliderValues[3];
                vals[4] = game.saveData.stat4 + sliderValues[4];
                break;

            default:
                vals[0] = game.saveData.stat0;
                vals[1] = game.saveData.stat1;
                vals[2] = game.saveData.stat2;
                vals[3] = game.saveData.stat3;
                vals[4] = game.saveData.stat4;
                break;
            }
            // Each row draws its label, its value followed by string 37, and the decrease and
            // increase sprites at x 140 and 168.
            for(int row = 0; row < 5; row++)
            {
                int y = 102 + row * rowHeight + halfRow;
                game.drawLabel(g, statLabelIds[row], game.textStyle, 78, y, Graphics.VCENTER | Graphics.LEFT);
                String s = (new StringBuffer()).append(vals[row]).append(game.getString(37)).toString();
                game.textStyle.drawText(g, s, 167, y, Graphics.VCENTER | Graphics.RIGHT);
                SliderSprite.draw(sliderSprites[2 * row], g, 140, y);
                SliderSprite.draw(sliderSprites[2 * row + 1], g, 168, y);
            }

            break;
        }

        case 2:
        case 27:
        case 31:
            paintStats(g);
            break;

        // State 4 is the stats table, built from getStat rows with the career totals below.
        case 4:
        {
            Game.sprites.drawLayer(g, 0, 0, 0, 0);
            g.setColor(0);
            g.fillRect(2, 53, 172, 126);
            g.setColor(12682593);
            g.fillRect(8, 50, 165, 128);
            g.setClip(10, 58, 161, 112);
            // The loop body adds 8 after the first stripe and the loop header adds 8 more, so 8 px
            // stripes alternate between the two colours. The clip cuts the last stripe at y 170.
            for(int y = 58; y - 58 < 112; y += 8)
            {
                g.setColor(3088921);
                g.fillRect(10, y, 161, 8);
                y += 8;
                g.setColor(0);
                g.fillRect(10, y, 161, 8);
            }

            g.setColor(9791567);
            g.fillRect(11, 59, 159, 10);
            // The clip is reset so that the labels and the footer are not cut to the table area.
            g.setClip(0, 0, game.getWidth(), game.getHeight());
            Game.sprites.drawLayer(g, 11, 0, 2, 49 - Game.sprites.measure(11, 0));
            game.drawLabel(g, 115, game.iconFont, 134, 37, Graphics.TOP | Graphics.HCENTER);
            // Columns run right to left: the rate column at width-18, then two count columns 28 px
            // apart.
            int valueX = game.getWidth() - 7;
            int rateX = game.getWidth() - 18;
            int secondX = rateX - 28;
            int firstX = secondX - 28;
            game.drawLabel(g, 35, game.textStyle, firstX, 60, Graphics.TOP | Graphics.HCENTER);
            game.drawLabel(g, 36, game.textStyle, secondX, 60, Graphics.TOP | Graphics.HCENTER);
            game.drawLabel(g, 34, game.textStyle, rateX, 60, Graphics.TOP | Graphics.HCENTER);
            for(int row = 0; row < 6; row++)
            {
                int y = 71 + row * 9;
                game.drawLabel(g, labelIds[row], game.textStyle, 15, y, Graphics.TOP | Graphics.LEFT);
                int first;
                // Counts are capped at 9999 to fit the column. The third column is getStat mode 4,
                // a percentage, followed by string 39.
                if((first = getStat(row, 0)) > 9999)
                    first = 9999;
                game.textStyle.drawText(g, Integer.toString(first), firstX, y, Graphics.TOP | Graphics.HCENTER);
                int second;
                if((second = getStat(row, 1)) > 9999)
                    second = 9999;
                game.textStyle.drawText(g, Integer.toString(second), secondX, y, Graphics.TOP | Graphics.HCENTER);
                String s = (new StringBuffer()).append(getStat(row, 4)).append(game.getString(39)).toString();
                game.textStyle.drawText(g, s, rateX, y, Graphics.TOP | Graphics.HCENTER);
            }

            g.setColor(12682593);
            g.fillRect(9, 125, 162, 2);
            game.drawLabel(g, 73, game.textStyle, 15, 131, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, Integer.toString(game.saveData.knockouts), valueX, 131, Graphics.TOP | Graphics.RIGHT);
            game.drawLabel(g, 74, game.textStyle, 15, 140, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, Integer.toString(game.saveData.games), valueX, 140, Graphics.TOP | Graphics.RIGHT);
            game.drawLabel(g, 75, game.textStyle, 15, 149, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, Integer.toString(game.saveData.cash), valueX, 149, Graphics.TOP | Graphics.RIGHT);
            // The rank line appears only with an advance.
            if(game.saveData.hasAdvance)
            {
                game.drawLabel(g, 32, game.textStyle, 15, 158, Graphics.TOP | Graphics.LEFT);
                game.textStyle.drawText(g, Integer.toString(game.saveData.rank), valueX, 158, Graphics.TOP | Graphics.RIGHT);
            }
            g.setColor(0);
            g.fillRect(9, 170, 162, 12);
            g.setColor(12682593);
            g.drawRect(9, 170, 162, 12);
            g.drawRect(8, 169, 164, 14);
            game.drawLabel(g, 43, game.textStyle, 56, 173, Graphics.TOP | Graphics.RIGHT);
            game.drawLabel(g, 44, game.textStyle, 148, 173, Graphics.TOP | Graphics.RIGHT);
            game.textStyle.drawText(g, Integer.toString(game.saveData.winCount), 58, 173, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, Integer.toString(game.saveData.lossCount), 150, 173, Graphics.TOP | Graphics.LEFT);
            break;
        }

        // State 9 draws the stats panel with a two-button menu over it.
        case 9:
        {
            paintStats(g);
            int buttons[] = new int[2];
            buttons[0] = 64;
            buttons[1] = 65;
            game.drawMenu(g, 0, 120, 104, buttons, -1, -1);
            break;
        }

        // State 14 is the ranking table: the entries plus the player's own row at saveData.rank,
        // in twelve 10 px bands.
        case 14:
        {
            Game.sprites.drawLayer(g, 0, 0, 0, 0);
            game.drawLabel(g, 108, game.iconFont, 14, 7, Graphics.TOP | Graphics.LEFT);
            int rank = game.saveData.rank;
            int tableWidth = game.getWidth() - 20;
            int midX = 10 + (tableWidth >> 1);
            int rightX = midX + 15;
            // Picks the title: 135 in rookie or full mode, 134 with an advance, and 133 otherwise.
            int titleId = 133;
            if(!game.saveData.rookieMode && !game.saveData.fullMode)
            {
                if(game.saveData.hasAdvance)
                    titleId = 134;
            } else
            {
                titleId = 135;
            }
            game.drawLabel(g, titleId, game.textStyle, midX, 38, Graphics.BOTTOM | Graphics.HCENTER);
            // Two passes fill alternate bands, even rows at 40 + 20*row and odd rows 10 px lower,
            // for 120 px in all.
            g.setColor(-10928336);
            for(int row = 0; row < 6; row++)
                g.fillRect(10, 40 + row * 2 * 10, tableWidth, 10);

            g.setColor(-13819880);
            for(int row = 0; row < 6; row++)
                g.fillRect(10, 40 + row * 2 * 10 + 10, tableWidth, 10);

            // Draws the frame and the dividers: x 25 closes the left number column, midX splits
            // the halves and rightX closes the right number column.
            g.setColor(-4094623);
            g.drawRect(10, 40, tableWidth, 120);
            g.drawLine(25, 40, 25, 159);
            g.drawLine(midX, 40, midX, 159);
            g.drawLine(rightX, 40, rightX, 159);
            // With more than 11 rows the table is split into two columns.
            int total;
            int leftCount;
            // total counts the player as a row. leftCount is half of it, less one when the
            // player's rank falls in the left column, whose row the player then takes. Example: 15
            // entries and rank 4 give total 16 and leftCount 7, so the left column holds 7 entries
            // plus the player and the right column holds 8.
            if((total = allEntries.length + 1) > 11)
            {
                if((leftCount = total >> 1) >= rank)
                    leftCount--;
            } else
            {
                leftCount = allEntries.length;
            }
            // In the left column, entries whose slot is at or after the player's rank move down
            // one row, leaving the player's row free.
            for(int i = 0; i < leftCount; i++)
            {
                int offset;
                if(allEntries[i].slot < rank)
                    offset = i * 10;
                else
                    offset = i * 10 + 10;
                game.textStyle.drawText(g, Integer.toString(allEntries[i].slot), 23, 43 + offset, Graphics.TOP | Graphics.RIGHT);
                game.textStyle.drawText(g, allEntries[i].record.name(), 27, 43 + offset, Graphics.TOP | Graphics.LEFT);
            }

            // Right-column entries move down only when the player is also in that column. Example:
            // 15 entries and rank 12 give leftCount 8; entries 8 to 10 (slots 9 to 11) take rows 0
            // to 2, entry 11 (slot 13) skips to row 4, and the player takes row 3.
            for(int i = leftCount; i < allEntries.length; i++)
            {
                int offset;
                if(allEntries[i].slot >= rank && rank > allEntries.length + 1 >> 1)
                    offset = (i - leftCount) * 10 + 10;
                else
                    offset = (i - leftCount) * 10;
                game.textStyle.drawText(g, Integer.toString(allEntries[i].slot), rightX - 2, 43 + offset, Graphics.TOP | Graphics.RIGHT);
                game.textStyle.drawText(g, allEntries[i].record.name(), rightX + 2, 43 + offset, Graphics.TOP | Graphics.LEFT);
            }

            // The player goes in the right column at (rank - 1 - leftCount) * 10, which is 30 for
            // rank 12 and leftCount 8. Otherwise the player goes in the left column at (rank - 1)
            // * 10.
            if(leftCount != allEntries.length && game.saveData.rank > allEntries.length + 1 >> 1)
            {
                int offset = (rank - 1 - leftCount) * 10;
                game.textStyle.drawText(g, Integer.toString(rank), rightX - 2, 43 + offset, Graphics.TOP | Graphics.RIGHT);
                game.textStyle.drawText(g, game.saveData.getPlayer().name(), rightX + 2, 43 + offset, Graphics.TOP | Graphics.LEFT);
                break;
            }
            int offset = (rank - 1) * 10;
            game.textStyle.drawText(g, Integer.toString(rank), 23, 43 + offset, Graphics.TOP | Graphics.RIGHT);
            game.textStyle.drawText(g, game.saveData.getPlayer().name(), 27, 43 + offset, Graphics.TOP | Graphics.LEFT);
            break;
        }

        // State 15 is name entry: a 3 by 9 letter grid, two buttons and the name field.
        case 15:
        {
            Game.sprites.drawLayer(g, 6, 0, 0, 0);
            renderScene(g);
            Game.sprites.drawLayer(g, 7, 0, 0, 0);
            game.drawLabel(g, 116, game.iconFont, 14, 7, Graphics.TOP | Graphics.LEFT);
            game.drawLabel(g, 117, game.textStyle, 30, 78, Graphics.TOP | Graphics.LEFT);
            // Shifts the grid by half the width of M, so that characters centred on sx + 13*col
            // line up with the label drawn at x 30.
            int sx = 30 + (game.iconFont.charWidth('M') >> 1);
            for(int row = 0; row < 3; row++)
            {
                for(int col = 0; col < 9; col++)
                {
                    // Index 26, the space, is drawn as label 48 rather than as a blank character.
                    if(alphabet[row * 9 + col] == ' ')
                        game.drawLabel(g, 48, game.iconFont, sx + 13 * col, 97 + 15 * row, Graphics.TOP | Graphics.HCENTER);
                    else
                        game.iconFont.drawChars(g, alphabet, row * 9 + col, 1, sx + 13 * col, 97 + 15 * row, Graphics.TOP | Graphics.HCENTER);
                    if(cursorIndex == row * 9 + col)
                        Game.sprites.drawSprite(g, 1, (sx + 13 * col) - 5, 97 + 15 * row);
                }

            }

            // Cursor value 27 is the left button (label 47) and 28 the right one (label 46),
            // marked by sprites 2 and 3.
            game.drawLabel(g, 47, game.iconFont, 30, 145, Graphics.TOP | Graphics.LEFT);
            if(cursorIndex == 27)
                Game.sprites.drawSprite(g, 2, 21, 143);
            game.drawLabel(g, 46, game.iconFont, 146, 145, Graphics.TOP | Graphics.RIGHT);
            if(cursorIndex == 28)
                Game.sprites.drawSprite(g, 3, 152, 143);
            g.setColor(16716800);
            g.fillRect(14, 163, game.getWidth() - 28, 15);
            g.setColor(10690316);
            g.drawLine(14, 163, game.getWidth() - 14, 163);
            g.drawLine(14, 177, game.getWidth() - 14, 177);
            // The name is centred. The cursor sprite follows the last character while the name has
            // fewer than 10, sits at the centre when the name is empty, and is hidden at 10.
            if(nameBuffer.length() > 0)
            {
                game.iconFont.drawText(g, nameBuffer, game.getWidth() >> 1, 164, Graphics.TOP | Graphics.HCENTER);
                if(nameBuffer.length() < 10)
                {
                    int halfWidth = game.iconFont.stringWidth(nameBuffer) >> 1;
                    Game.sprites.drawSprite(g, 4, (game.getWidth() >> 1) + halfWidth + 3, 175);
                }
            } else
            {
                Game.sprites.drawSprite(g, 4, game.getWidth() >> 1, 175);
            }
            break;
        }

        // State 23 shows the entry at visibleEntries[pageIndex]: a 64 by 64 preview of its model,
        // its stats, cost, bonus and, with an advance, its slot.
        case 23:
        {
            Game.sprites.drawLayer(g, 0, 0, 0, 0);
            g.setColor(-1);
            drawBevelBox(g, 4, 11, 68, 74, 16777215);
            g.setColor(-13619152);
            g.fillRect(6, 13, 64, 64);
            Graphics3D graphics3d = Graphics3D.getInstance();
            camera.setPerspective(40F,(float) game.getWidth() / (float) game.getHeight(), 1.0F, 35F);
            graphics3d.bindTarget(g);
            graphics3d.setViewport(0, 0, game.getWidth(), game.getHeight());
            graphics3d.setViewport(6, 13, 64, 64);
            camera.setPerspective(40F,(float) game.getWidth() / (float) game.getHeight(), 1.0F, 35F);
            // Each paint resets the model's orientation and position and snaps the camera, so the
            // preview shows the same pose whatever the scene did.
            if(previewModel != null)
            {
                Group root = previewModel.root;
                root.setOrientation(27F, 0.0F, 1.0F, 0.0F);
                root.setTranslation(0.0F, 0.0F, 0.0F);
                root.setRenderingEnable(true);
                cameraRig.snapTo(0, 425984, 327680, 0, 491520, -327680);
                previewModel.setStage(1);
                previewModel.render(graphics3d, camera);
            }
            graphics3d.releaseTarget();
            // While tick is still building the preview, label 24 fills the square.
            if(pageIndex >= 0 && previewModel == null)
                game.drawLabel(g, 24, game.iconFont, 39, 44, Graphics.TOP | Graphics.HCENTER);
            String pageText;
            // The "<> " hint appears only when paging is possible; three spaces keep the width
            // otherwise, giving for example "<> 2 of 3" or "   1 of 1".
            if(visibleEntries.length > 1)
                pageText = (new StringBuffer()).append("<> ").append(pageIndex + 1).append(" of ").append(visibleEntries.length).toString();
            else
                pageText = (new StringBuffer()).append("   ").append(pageIndex + 1).append(" of ").append(visibleEntries.length).toString();
            game.textStyle.drawText(g, pageText, 127, 63, Graphics.VCENTER | Graphics.HCENTER);
            game.textStyle.drawText(g, visibleEntries[pageIndex].record.firstName(), 17, 105, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, visibleEntries[pageIndex].record.name(), 17, 115, Graphics.TOP | Graphics.LEFT);
            // A locked entry shows a kind label (130 for kind 1, 132 for kind 4, 131 otherwise)
            // and label 136. An unlocked kind 4 shows 132 alone. Otherwise label 137 appears when
            // save data marks the entry's allEntries index as taken.
            if(visibleEntries[pageIndex].isLocked())
            {
                int lockLabel = 131;
                if(visibleEntries[pageIndex].kind == 1)
                    lockLabel = 130;
                else
                if(visibleEntries[pageIndex].kind == 4)
                    lockLabel = 132;
                game.drawLabel(g, lockLabel, game.iconFont, 124, 24, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, 136, game.iconFont, 124, 38, Graphics.TOP | Graphics.HCENTER);
            } else
            if(visibleEntries[pageIndex].kind == 4)
            {
                game.drawLabel(g, 132, game.iconFont, 124, 24, Graphics.TOP | Graphics.HCENTER);
            } else
            if(game.saveData.isTaken(visibleIndices[pageIndex]))
            {
                game.drawLabel(g, 137, game.iconFont, 124, 38, Graphics.TOP | Graphics.HCENTER);
            }
            Frame record = visibleEntries[pageIndex].record;
            game.drawLabel(g, 19, game.textStyle, 93, 78, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, Integer.toString(record.shooting), 142, 78, Graphics.TOP | Graphics.LEFT);
            game.drawLabel(g, 20, game.textStyle, 93, 88, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, Integer.toString(record.defense), 142, 88, Graphics.TOP | Graphics.LEFT);
            game.drawLabel(g, 21, game.textStyle, 93, 98, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, Integer.toString(record.passing), 142, 98, Graphics.TOP | Graphics.LEFT);
            game.drawLabel(g, 22, game.textStyle, 93, 108, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, Integer.toString(record.dunks), 142, 108, Graphics.TOP | Graphics.LEFT);
            game.drawLabel(g, 23, game.textStyle, 93, 118, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, Integer.toString(record.rebounds), 142, 118, Graphics.TOP | Graphics.LEFT);
            game.drawLabel(g, 138, game.textStyle, 9, 141, Graphics.TOP | Graphics.LEFT);
            game.drawLabel(g, 127, game.textStyle, 51, 141, Graphics.TOP | Graphics.LEFT);
            game.drawLabel(g, 139, game.textStyle, 9, 151, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, Integer.toString(visibleEntries[pageIndex].cost), 51, 151, Graphics.TOP | Graphics.LEFT);
            // The bonus value is drawn right after the prefix label 38, offset by that label's
            // width.
            int prefixWidth = game.textStyle.stringWidth(game.getString(38));
            game.drawLabel(g, 140, game.textStyle, 9, 161, Graphics.TOP | Graphics.LEFT);
            game.drawLabel(g, 38, game.textStyle, 51, 161, Graphics.TOP | Graphics.LEFT);
            game.textStyle.drawText(g, Integer.toString(visibleEntries[pageIndex].bonus), 51 + prefixWidth, 161, Graphics.TOP | Graphics.LEFT);
            // The slot is shown only with an advance outside rookie mode.
            if(game.saveData.hasAdvance && !game.saveData.rookieMode)
            {
                game.drawLabel(g, 32, game.textStyle, 9, 171, Graphics.TOP | Graphics.LEFT);
                game.textStyle.drawText(g, Integer.toString(visibleEntries[pageIndex].slot), 51, 171, Graphics.TOP | Graphics.LEFT);
            }
            break;
        }

        default:
            break;
        }
        // The confirmation menu is drawn after the per-state view; state 13 has no case above, so
        // it shows only this menu and the overlay.
        if(state == 13 || state == 27 || state == 31)
            game.drawMenu(g, 0, 120, -1, (String[])null, -1, -1);
        game.drawOverlay(g);
    }

    /**
     * Draws the stats panel shared by states 2, 9, 27 and 31. It has the scene in the small
     * viewport from renderScene, the menu with its cursor, rank or a placeholder, cash, the
     * win-loss record, a mode label, the player's name and the five stats.
     */
    public final void paintStats(Graphics g)
    {
        Game game = Game.instance();
        Game.sprites.drawLayer(g, 5, 0, 0, 0);
        g.setColor(7930882);
        g.fillRect(8, 154, 80, 22);
        g.setColor(15765006);
        g.drawRect(8, 154, 80, 22);
        g.setColor(16763674);
        g.drawRect(9, 155, 78, 20);
        g.setColor(15765006);
        g.drawRect(10, 156, 76, 18);
        renderScene(g);
        game.drawLabel(g, 121, Game.instance().iconFont, 14, 7, Graphics.TOP | Graphics.LEFT);
        // Menu rows start at y 34 and are 12 px apart, and halfRow centres each label on its row.
        int halfRow = Game.sprites.measure(22, 0) >> 1;
        game.drawSprite(g, 91, 34 + menuCursor * 12, game.getWidth() - 91 + 40, 0);
        for(int i = 0; i < menuOptions.length; i++)
            game.drawLabel(g, menuOptions[i], Game.instance().textStyle, 94, 34 + 12 * i + halfRow, Graphics.VCENTER | Graphics.LEFT);

        // The rank is shown only with an advance and while it is within lastIndex+1; otherwise
        // label 33 takes its place.
        if(Game.instance().saveData.hasAdvance && Game.instance().saveData.rank <= Game.players.lastIndex() + 1)
        {
            Game.instance().drawLabel(g, 32, Game.instance().textStyle, 94, 176, Graphics.BOTTOM | Graphics.LEFT);
            Game.instance().textStyle.drawText(g, Integer.toString(Game.instance().saveData.rank), 130, 176, Graphics.BOTTOM | Graphics.LEFT);
        } else
        {
            Game.instance().drawLabel(g, 33, Game.instance().textStyle, 94, 176, Graphics.BOTTOM | Graphics.LEFT);
        }
        int cash;
        // Caps cash for display, so 12345678 shows as CASH:$9999999.
        if((cash = Game.instance().saveData.cash) > 9999999)
            cash = 9999999;
        String s = (new StringBuffer()).append("CASH:$").append(cash).toString();
        Game.instance().textStyle.drawText(g, s, 94, 167, Graphics.BOTTOM | Graphics.LEFT);
        int wins = Game.instance().saveData.winCount;
        int losses = Game.instance().saveData.lossCount;
        int knockouts;
        // Knockouts are capped at wins, and the middle figure is always 0. So 5 wins, 2 losses and
        // 7 knockouts give "5-2-0 5KO".
        if((knockouts = Game.instance().saveData.knockouts) > wins)
            knockouts = wins;
        String s2 = (new StringBuffer()).append("").append(wins).append("-").append(losses).append("-").append(0).append(" ").append(knockouts).append("KO").toString();
        Game.instance().textStyle.drawText(g, s2, 94, 158, Graphics.BOTTOM | Graphics.LEFT);
        // Picks the mode label by the same conditions as the ranking title: 132 in rookie or full
        // mode, 131 with an advance, 130 otherwise.
        int modeLabel = 130;
        if(!Game.instance().saveData.rookieMode && !Game.instance().saveData.fullMode)
        {
            if(Game.instance().saveData.hasAdvance)
                modeLabel = 131;
        } else
        {
            modeLabel = 132;
        }
        Game.instance().drawLabel(g, modeLabel, Game.instance().textStyle, 94, 149, Graphics.BOTTOM | Graphics.LEFT);
        Game.instance().textStyle.drawText(g, player.name(), 45, 166, Graphics.VCENTER | Graphics.HCENTER);
        int stats[] = {
            Game.instance().saveData.stat0, Game.instance().saveData.stat1, Game.instance().saveData.stat2, Game.instance().saveData.stat3, Game.instance().saveData.stat4
        };
        // Stat rows start at y 92 and are 9 px apart, with the value right-aligned at 154 and
        // label 37 after it.
        for(int row = 0; row < 5; row++)
        {
            Game.instance().drawLabel(g, statLabelIds[row], Game.instance().textStyle, 94, 92 + row * 9, Graphics.TOP | Graphics.LEFT);
            Game.instance().drawLabel(g, 37, Game.instance().textStyle, 154 + Game.instance().textStyle.offsetX, 92 + row * 9, Graphics.TOP | Graphics.LEFT);
            Game.instance().textStyle.drawText(g, Integer.toString(stats[row]), 154, 92 + row * 9, Graphics.TOP | Graphics.RIGHT);
        }

    }

    /**
     * down is a bitmask tested with masks, and key is a single code compared directly; both are
     * dispatched per state. redraw is true only when down equals 0x80000, and the back branches
     * clear it. The menu action refreshes and returns before any state logic.
     */
    public final void handleKey(int down, int key)
    {
        if(Game.instance().paused)
            return;
        boolean redraw = down == 0x80000;
        if(key == Game.ACTION_MENU)
        {
            Game.instance().refresh();
            return;
        }
        switch(state)
        {
        case 0:
            // Rows 0 to 3 step back through six choices with wraparound, (i + 6 - 1) % 6, so 0
            // goes to 5. Row 4 changes nothing but still schedules the deferred rebuild that tick
            // runs.
            if((down & 0x8010) > 0)
            {
                switch(selectedRow)
                {
                case 0:
                    attrIndex0 = (attrIndex0 + 6 - 1) % 6;
                    break;

                case 1:
                    attrIndex1 = (attrIndex1 + 6 - 1) % 6;
                    break;

                case 2:
                    attrIndex2 = (attrIndex2 + 6 - 1) % 6;
                    break;

                case 3:
                    attrIndex3 = (attrIndex3 + 6 - 1) % 6;
                    break;

                default:
                    break;
                }
                repeatPending = true;
                delayTicks = 5;
                Game.instance().queueCommand(0x8010);
            } else
            if((down & 0x10040) > 0)
            {
                // Steps forward through the six choices, wrapping 5 back to 0.
                switch(selectedRow)
                {
                case 0:
                    attrIndex0 = ++attrIndex0 % 6;
                    break;

                case 1:
                    attrIndex1 = ++attrIndex1 % 6;
                    break;

                case 2:
                    attrIndex2 = ++attrIndex2 % 6;
                    break;

                case 3:
                    attrIndex3 = ++attrIndex3 % 6;
                    break;

                default:
                    break;
                }
                repeatPending = true;
                delayTicks = 5;
                Game.instance().queueCommand(0x10040);
            } else
            if((down & 0x2004) > 0)
            {
                // The selection moves among five rows, wrapping both ways, and the camera glides
                // to that row's stored view.
                selectedRow = (selectedRow + 5 - 1) % 5;
                Game.instance().queueCommand(0x2004);
                cameraRig.animateTo(cameraPositions[selectedRow][0], cameraPositions[selectedRow][1], cameraPositions[selectedRow][2], cameraTargets[selectedRow][0], cameraTargets[selectedRow][1], cameraTargets[selectedRow][2],500L, 500L);
            } else
            if((down & 0x4100) > 0)
            {
                selectedRow = ++selectedRow % 5;
                Game.instance().queueCommand(0x4100);
                cameraRig.animateTo(cameraPositions[selectedRow][0], cameraPositions[selectedRow][1], cameraPositions[selectedRow][2], cameraTargets[selectedRow][0], cameraTargets[selectedRow][1], cameraTargets[selectedRow][2],500L, 500L);
            } else
            if(key == 2)
            {
                if(state == 0)
                    setState(1);
            } else
            if(key == 8)
            {
                redraw = false;
                if(state == 0)
                    setState(15);
            }
            break;

        case 1:
            // Slider input is handled before the confirm and back keys, so a press carrying both
            // still adjusts the slider. Key 2 asks for confirmation in state 13, and key 8 returns
            // to the appearance editor.
            handleSliderInput(down);
            if(key == 2)
            {
                setState(13);
            } else
            if(key == 8)
            {
                redraw = false;
                if(state == 1)
                    setState(0);
                else
                    setState(2);
            }
            break;

        case 2:
            // The menu cursor wraps at both ends of the four options.
            if((down & 0x2004) > 0)
            {
                menuCursor--;
                if(menuCursor < 0)
                    menuCursor = menuOptions.length - 1;
                Game.instance().queueCommand(0x2004);
            } else
            if((down & 0x4100) > 0)
            {
                menuCursor++;
                if(menuCursor >= menuOptions.length)
                    menuCursor = 0;
                Game.instance().queueCommand(0x4100);
            } else
            if((down & 0x1000) > 0 || (down & 0x20) > 0 || key == 4)
                switch(menuOptions[menuCursor])
                {
                case 109:
                    pendingState = 23;
                    Game.instance().beginTransition(0, 8, 66);
                    break;

                case 105:
                    selectEntry();
                    pendingCode = 1;
                    pendingValue = -1;
                    pendingState = 16;
                    Game.instance().beginTransition(0, 8, 66);
                    break;

                case 108:
                    pendingState = 14;
                    Game.instance().beginTransition(0, 8, 66);
                    break;

                case 106:
                    pendingState = 4;
                    Game.instance().beginTransition(0, 8, 66);
                    break;

                case 110:
                    pendingState = 7;
                    Game.instance().beginTransition(0, 8, 66);
                    break;

                case 107:
                    setState(27);
                    break;
                }
            break;

        case 4:
            if(key == 1024 || key == 8)
            {
                redraw = false;
                pendingState = 2;
                Game.instance().beginTransition(0, 8, 66);
            }
            break;

        case 7:
            handleSliderInput(down);
            // Confirmation is accepted only when no points remain spendable, meaning the budget is
            // gone or every stat plus its slider has reached 100. This is the same test tick uses
            // for its command.
            if(((down & 0x1000) > 0 || (down & 0x20) > 0 || key == 2) && !(budget > 0 && (Game.instance().saveData.stat0 + sliderValues[0] < 100 || Game.instance().saveData.stat1 + sliderValues[1] < 100 || Game.instance().saveData.stat2 + sliderValues[2] < 100 || Game.instance().saveData.stat3 + sliderValues[3] < 100 || Game.instance().saveData.stat4 + sliderValues[4] < 100)))
            {
                synchronized(this)
                {
                    // Commits the placed points to save data, then zeroes them. Setting the first
                    // menu option back to 109 makes the menu lead to the entry list again.
                    Game.instance().saveData.setSliders(sliderValues[0], sliderValues[1], sliderValues[2], sliderValues[3], sliderValues[4]);
                    Game.instance().saveData.apply();
                    Game.instance().saveData.finish();
                    sliderValues[0] = 0;
                    sliderValues[1] = 0;
                    sliderValues[2] = 0;
                    sliderValues[3] = 0;
                    sliderValues[4] = 0;
                }
                menuOptions[0] = 109;
                pendingState = 2;
                Game.instance().beginTransition(0, 8, 66);
            }
            break;

        case 9:
            // Key 16 quits; key 32 or 8 returns to the menu.
            if(key == 16)
            {
                Game.instance().resetCursor();
                Game.instance().clearSelection();
                Game.instance().quit();
            } else
            if(key == 32 || key == 8)
            {
                redraw = false;
                setState(2);
                Game.instance().resetCursor();
                Game.instance().clearSelection();
            }
            break;

        case 13:
        case 27:
        case 31:
            // States 13, 27 and 31 share one confirmation: key 16 accepts, 32 or 8 cancels, and
            // direction keys flip toggleState between 0 and 1.
            if(key == 16)
            {
                if(state == 13)
                {
                    // Accepting 13 stores the new player: slider points, the four appearance
                    // indices and 999. The trimmed name then goes into nameChars with the rest
                    // zeroed. nameChars must be at least as long as the name, which name entry
                    // keeps to 10 characters.
                    Game.instance().saveData.setAll(sliderValues[0], sliderValues[1], sliderValues[2], sliderValues[3], sliderValues[4], attrIndex0, attrIndex1, attrIndex2, attrIndex3, 999);
                    nameBuffer = nameBuffer.trim();
                    Game.instance().saveData.nameLength = nameBuffer.length();
                    for(int i = 0; i < nameBuffer.length(); i++)
                        Game.instance().saveData.nameChars[i] = nameBuffer.charAt(i);

                    for(int j = nameBuffer.length(); j < Game.instance().saveData.nameChars.length; j++)
                        Game.instance().saveData.nameChars[j] = 0;

                    Game.instance().saveData.apply();
                    menuOptions[0] = 109;
                    // Entries and the visible list are rebuilt because both depend on the player
                    // and rank just saved.
                    buildEntries();
                    buildVisibleList();
                    pendingState = 2;
                    Game.instance().beginTransition(0, 8, 66);
                } else
                if(state == 27)
                    resetForNewGame();
                else
                if(state == 31)
                    setState(12);
                Game.instance().resetCursor();
                Game.instance().queueCommand(0x1020);
            } else
            if(key == 32 || key == 8)
            {
                redraw = false;
                // Cancelling 13 returns to allocation; cancelling 27 or 31 returns to the menu.
                if(state == 13)
                    setState(1);
                else
                if(state != 27 && state != 31)
                    setState(12);
                else
                    setState(2);
                Game.instance().resetCursor();
                Game.instance().queueCommand(0x1020);
                Game.instance().clearSelection();
            } else
            if((down & 0x2000) > 0 || (down & 4) > 0 || (down & 0x4000) > 0 || (down & 0x100) > 0)
            {
                toggleState = (toggleState + 1) % 2;
                Game.instance().queueCommand(0x6104);
            }
            break;

        case 14:
            if(key == 1024 || key == 8)
            {
                redraw = false;
                pendingState = 2;
                Game.instance().beginTransition(0, 8, 66);
            }
            break;

        case 15:
            // & binds tighter than |, so the mask is 0x1000 | (down & 0x20), and the test passes
            // when down has either bit set.
            if((down & (0x1000 | down & 0x20)) != 0)
            {
                // 27 clears the whole name and 28 deletes its last character. Command -1 is queued
                // once the name is empty and 2 while it has characters, as on entering state 15.
                if(cursorIndex == 27)
                {
                    nameBuffer = "";
                    Game.instance().queueCommand(-1, Game.ACTION_MENU);
                } else
                if(cursorIndex == 28)
                {
                    if(nameBuffer.length() > 0)
                        nameBuffer = nameBuffer.substring(0, nameBuffer.length() - 1);
                    if(nameBuffer.length() == 0)
                        Game.instance().queueCommand(-1, Game.ACTION_MENU);
                } else
                if(cursorIndex == 26 && nameBuffer.length() <= 0)
                {
                    Game.instance().queueCommand(0x1000 | down & 0x20);
                } else
                if(nameBuffer.length() < 10)
                {
                    nameBuffer = (new StringBuffer()).append(nameBuffer).append(alphabet[cursorIndex]).toString();
                    Game.instance().queueCommand(2, Game.ACTION_MENU);
                    if(nameBuffer.length() >= 10)
                        nameBuffer = nameBuffer.substring(0, 10);
                }
                Game.instance().queueCommand(0x1000 | down & 0x20);
            } else
            if((down & 0x80000) != 0 && nameBuffer.length() > 0)
            {
                redraw = false;
                nameBuffer = nameBuffer.substring(0, nameBuffer.length() - 1);
                if(nameBuffer.length() == 0)
                    Game.instance().queueCommand(-1, Game.ACTION_MENU);
                Game.instance().queueCommand(0x80000);
                Game.instance().resetCursor();
            } else
            if((down & 0x8010) != 0)
            {
                // Left and right move through all 29 positions, clamped at 0 and 28 without
                // wrapping.
                cursorIndex--;
                if(cursorIndex < 0)
                    cursorIndex = 0;
                Game.instance().queueCommand(0x8010);
            } else
            if((down & 0x10040) != 0)
            {
                cursorIndex++;
                if(cursorIndex > 28)
                    cursorIndex = 28;
                Game.instance().queueCommand(0x10040);
            } else
            if((down & 0x2004) != 0)
            {
                // Up moves one grid row back when the result stays at 0 or more, so 27 goes to 18
                // and 28 to 19.
                if(cursorIndex - 9 >= 0)
                    cursorIndex -= 9;
                Game.instance().queueCommand(0x2004);
            } else
            if((down & 0x4100) != 0)
            {
                // Down moves a row forward while it stays inside the grid; otherwise it moves onto
                // the buttons. 18 goes to 27, 27 goes to 28, and 28 goes back to 27.
                if(cursorIndex + 9 <= 26)
                    cursorIndex += 9;
                else
                if(cursorIndex == 27)
                    cursorIndex = 28;
                else
                    cursorIndex = 27;
                Game.instance().queueCommand(0x4100);
            } else
            if(key == 2)
            {
                setState(0);
            } else
            if(key == 8)
            {
                redraw = false;
                attrIndex0 = Game.instance().saveData.savedIndex0;
                attrIndex1 = Game.instance().saveData.savedIndex1;
                attrIndex2 = Game.instance().saveData.savedIndex2;
                attrIndex3 = Game.instance().saveData.savedIndex3;
                applySelection();
                setState(2);
            }
            break;

        case 23:
            boolean update = false;
            // Confirming switches a first option of 109 to 105, so the menu then continues the
            // career. selectEntry runs before inCareer and selectedIndex are set, so coming from
            // outside a career it takes visibleEntries[pageIndex]. The stored index points back
            // into allEntries for later calls.
            if((down & 0x1000) > 0 || (down & 0x20) > 0 || key == 4)
            {
                if(menuOptions[0] == 109)
                    menuOptions[0] = 105;
                selectEntry();
                Game.instance().saveData.inCareer = true;
                Game.instance().saveData.selectedIndex = visibleIndices[pageIndex];
                Game.instance().queueCommand(0x1020);
                Game.instance().resetCursor();
                setState(2);
            } else
            if(key == 8)
            {
                redraw = false;
                setState(2);
                Game.instance().resetCursor();
            } else
            if(visibleEntries.length > 1)
                if((down & 0x8000) > 0 || (down & 0x10) > 0)
                {
                    pageIndex--;
                    if(pageIndex < 0)
                        pageIndex = visibleEntries.length - 1;
                    update = true;
                    Game.instance().queueCommand(0x8010);
                } else
                if((down & 0x10000) > 0 || (down & 0x40) > 0)
                {
                    pageIndex++;
                    if(pageIndex >= visibleEntries.length)
                        pageIndex = 0;
                    update = true;
                    Game.instance().queueCommand(0x10040);
                }
            // A page change drops the preview and makes tick wait 10 ticks before building the new
            // one.
            if(update)
            {
                previewModel = null;
                delayTicks = 10;
            }
            break;

        default:
            break;
        }
        if(redraw)
            Game.instance().refresh();
    }

    /**
     * Clears sprite layers, does exit work for the current state and entry work for newState, then
     * stores it and resets elapsed, selection and cursor. States 12 and 16 return before that and
     * never become current. State 7 without a budget recurses into setState(2) and returns.
     */
    public final void setState(int newState)
    {
        Game.sprites.clear();
        switch(state)
        {
        // Leaving 23 puts the camera rig back on preset 0, because the preview paint snaps the
        // camera each frame.
        case 23:
            cameraRig.setPreset(0);
            break;

        default:
            break;
        }
        switch(newState)
        {
        case 2:
            // The menu snaps the camera to its view, puts the cursor on the first option,
            // reactivates the scene and gives save data the player.
            cameraRig.snapTo(-262144, 0x60000, 0x90000, 0, 0x60000, 0);
            menuCursor = 0;
            if(scene != null)
                scene.setActive(true);
            Game.instance().saveData.setPlayer(player);
            Game.instance().queueCommand(4, Game.ACTION_MENU);
            break;

        case 23:
            // Entering 23 rebuilds the list for the current rank and mode and opens the first
            // page. delayTicks 0 lets tick build the preview on the next tick.
            buildVisibleList();
            pageIndex = 0;
            previewModel = null;
            delayTicks = 0;
            Game.instance().queueCommand(4, Game.ACTION_MENU);
            break;

        case 4:
        case 14:
            Game.instance().queueCommand(1024, Game.ACTION_MENU);
            break;

        case 9:
            Game.instance().queueCommand(16, 32);
            Game.instance().showText(25, Game.instance().textStyle, 116);
            break;

        case 27:
            Game.instance().showText(111, Game.instance().textStyle, 116);
            Game.instance().queueCommand(16, 32);
            break;

        case 31:
            Game.instance().showText(112, Game.instance().textStyle, 116);
            Game.instance().queueCommand(16, 32);
            break;

        case 13:
            if(Game.instance().saveData.tutorialDone)
                Game.instance().showText(71, Game.instance().textStyle, 116);
            else
                Game.instance().showText(31, Game.instance().textStyle, 116);
            Game.instance().queueCommand(16, 32);
            toggleState = 0;
            break;

        case 12:
            // Applies the save and schedules state 16 with code 0 and value 7, which becomes
            // openScreen(0, 7) when the transition completes.
            Game.instance().saveData.apply();
            pendingCode = 0;
            pendingValue = 7;
            pendingState = 16;
            Game.instance().beginTransition(0, 8, 66);
            elapsed = 0L;
            Game.instance().clearSelection();
            Game.instance().resetCursor();
            return;

        case 16:
            // Opens another screen. pendingValue goes back to -1 after use, so a later 16 without
            // a value passes -1.
            if(pendingValue != -1)
            {
                Game.instance().openScreen(pendingCode, pendingValue);
                pendingValue = -1;
            } else
            {
                Game.instance().openScreen(pendingCode, -1);
            }
            return;

        case 15:
            Game.sprites.setLayer(1, true, true);
            Game.sprites.setLayer(2, true, true);
            Game.sprites.setLayer(3, true, true);
            Game.sprites.setLayer(4, true, true);
            cursorIndex = 0;
            if(scene != null)
                scene.setActive(false);
            if(nameBuffer.length() > 0)
            {
                nameBuffer = nameBuffer.trim();
                Game.instance().queueCommand(2, Game.ACTION_MENU);
            } else
            {
                Game.instance().queueCommand(-1, Game.ACTION_MENU);
            }
            break;

        case 7:
            // With a budget there are 10 points, at most 10 per stat, further limited by
            // adjustSlider to 100 minus the stat. Without a budget the career flags are cleared
            // and the menu returns with first option 109.
            selectedTrack = 0;
            if(Game.instance().saveData.hasBudget)
            {
                cameraRig.snapTo(cameraPreset[0], cameraPreset[1], cameraPreset[2], cameraPreset[3], cameraPreset[4], cameraPreset[5]);
                for(int i = 0; i < 5; i++)
                    sliderValues[i] = 0;

                budgetCap = 10;
                budget = budgetCap;
                stepLimit = 10;
                if(scene != null)
                    scene.setActive(true);
                Game.instance().queueCommand(2, Game.ACTION_MENU);
            } else
            {
                Game.instance().saveData.inCareer = false;
                Game.instance().saveData.careerEnded = false;
                menuOptions[0] = 109;
                setState(2);
                return;
            }
            break;

        case 1:
            // A new player gets 150 points, at most 50 per stat. applySelection makes the scene
            // show the current appearance choices.
            cameraRig.animateTo(cameraPreset[0], cameraPreset[1], cameraPreset[2], cameraPreset[3], cameraPreset[4], cameraPreset[5],250L, 250L);
            if(scene != null)
                scene.setActive(true);
            applySelection();
            for(int i = 0; i < 5; i++)
                sliderValues[i] = 0;

            selectedTrack = 0;
            budget = 150;
            budgetCap = 150;
            stepLimit = 50;
            Game.instance().queueCommand(-1, Game.ACTION_MENU);
            break;

        case 0:
            // The editor opens on row 4 with the camera snapped to that row's view, and any
            // pending deferred rebuild is cancelled.
            Game.sprites.setLayer(1, true, true);
            selectedRow = 4;
            if(newState == 0)
                cameraRig.snapTo(cameraPositions[selectedRow][0], cameraPositions[selectedRow][1], cameraPositions[selectedRow][2], cameraTargets[selectedRow][0], cameraTargets[selectedRow][1], cameraTargets[selectedRow][2]);
            else
                cameraRig.animateTo(cameraPositions[selectedRow][0], cameraPositions[selectedRow][1], cameraPositions[selectedRow][2], cameraTargets[selectedRow][0], cameraTargets[selectedRow][1], cameraTargets[selectedRow][2],250L, 250L);
            if(scene != null)
                scene.setActive(true);
            applySelection();
            repeatPending = false;
            delayTicks = 0;
            Game.instance().queueCommand(2, Game.ACTION_MENU);
            break;

        default:
            break;
        }
        state = newState;
        elapsed = 0L;
        Game.instance().clearSelection();
        Game.instance().resetCursor();
        Game.setBusy(false);
    }

    /**
     * Reads row index of saveData.statTable. Modes 0 to 2 return the raw columns, mode 3 returns
     * column1 - column0, mode 4 returns column0 as a whole percentage of column1, and mode 5
     * returns the rest. Columns 30 and 40 give 75 for mode 4 and 25 for mode 5, and a zero column1
     * gives 0. An index outside 0 to 5 returns the sum of column 2 in mode 6 and -1 otherwise; any
     * other mode also returns -1.
     */
    private int getStat(int index, int mode)
    {
        if(index < 0 || index >= 6)
        {
            switch(mode)
            {
            case 6:
                int sum = 0;
                for(int i = 0; i < 6; i++)
                    sum += Game.instance().saveData.statTable[i][2];

                return sum;

            default:
                return -1;
            }
        }
        int column1 = Game.instance().saveData.statTable[index][1];
        int column0 = Game.instance().saveData.statTable[index][0];
        int column2 = Game.instance().saveData.statTable[index][2];
        switch(mode)
        {
        case 0:
            return column0;

        case 1:
            return column1;

        case 2:
            return column2;

        case 3:
            return column1 - column0;

        case 4:
            if(column1 == 0)
                return 0;
            else
                return column0 * 100 / column1;

        case 5:
            if(column1 == 0)
                return 0;
            else
                return ((column1 - column0) * 100) / column1;
        }
        return -1;
    }

    /**
     * Maps a rank to a price: 0 gives 500000, 1 and 2 give 25000, 3 to 9 give 15000, 10 to 14 give
     * 6000, and anything higher gives 1000. Negative ranks fall into the 25000 branch.
     */
    private final int priceForRank(int rank)
    {
        if(rank == 0)
            return 500000;
        if(rank < 3)
            return 25000;
        if(rank <= 9)
            return 15000;
        if(rank <= 14)
            return 6000;
        else
            return 1000;
    }

    /**
     * Sends the scene a copy of player carrying the four appearance indices, so choices can be
     * previewed while player itself keeps its values.
     */
    public final void applySelection()
    {
        Frame frame = player.copy();
        frame.attr0 = (byte)attrIndex0;
        frame.attr1 = (byte)attrIndex1;
        frame.attr2 = (byte)attrIndex2;
        frame.attr3 = (byte)attrIndex3;
        scene.sendEvent(10, frame);
    }

    private void handleSliderInput(int keys)
    {
        // The step is 1, or 10 once the same key has stayed held past the hold timer. A press
        // sharing no bit with heldKey ends the hold.
        int stepSize = 1;
        if(keyHeld)
            if((heldKey & keys) == 0)
                keyHeld = false;
            else
            if(holdTimer < 0)
                stepSize = 10;
        if((keys & 0x8010) > 0)
        {
            // A new press records its mask and restarts the hold timer at 500.
            if(!keyHeld || (heldKey & keys) == 0)
            {
                heldKey = keys;
                keyHeld = true;
                holdTimer = 500;
            }
            // Decreasing acts only when the slider is above 0 and plays the even sprite's one-shot
            // animation 12.
            if(cooldown <= 0)
            {
                cooldown = 100;
                SliderSprite sprite = sliderSprites[selectedTrack * 2];
                if(sliderValues[selectedTrack] > 0)
                {
                    adjustSlider(selectedTrack, stepSize, false, stepLimit, budgetCap);
                    SliderSprite.play(sprite, 12, true, false);
                    return;
                }
            }
        } else
        if((keys & 0x10040) > 0)
        {
            if(!keyHeld || (heldKey & keys) == 0)
            {
                heldKey = keys;
                keyHeld = true;
                holdTimer = 500;
            }
            if(cooldown <= 0)
            {
                cooldown = 100;
                // Increasing needs points left and the slider below stepLimit, and plays the odd
                // sprite's one-shot animation 14.
                if(0 < budget)
                {
                    SliderSprite sprite = sliderSprites[selectedTrack * 2 + 1];
                    if(stepLimit > sliderValues[selectedTrack])
                    {
                        adjustSlider(selectedTrack, stepSize, true, stepLimit, budgetCap);
                        SliderSprite.play(sprite, 14, true, false);
                        return;
                    }
                }
            }
        } else
        if((keys & 0x2004) > 0)
        {
            // Track selection moves among the five stats, clamped at 0 and 4.
            selectedTrack--;
            if(0 > selectedTrack)
                selectedTrack = 0;
            Game.instance().queueCommand(0x2004);
        } else
        if((keys & 0x4100) > 0)
        {
            selectedTrack++;
            if(4 < selectedTrack)
                selectedTrack = 4;
            Game.instance().queueCommand(0x4100);
        }
    }

    /**
     * Moves up to amount points between budget and slider index, keeping budget between 0 and
     * maxAllocation and the slider between 0 and its ceiling. The moved amount is what actually
     * changed, so points are neither created nor lost. Indices outside 0 to 4 do nothing.
     */
    private void adjustSlider(int index, int amount, boolean increment, short maxSteps, short maxAllocation)
    {
        if(index < 0 || index >= 5)
            return;
        int delta = amount;
        if(increment)
        {
            // maxStep is the slider's ceiling, normally maxSteps; in state 7 it is lowered so that
            // the stat plus the slider stays at most 100.
            short maxStep = maxSteps;
            int i1 = 0;
            if(state == 7)
                switch(index)
                {
                case 0:
                    i1 = Game.instance().saveData.stat0;
                    break;

                case 1:
                    i1 = Game.instance().saveData.stat1;
                    break;

                case 2:
                    i1 = Game.instance().saveData.stat2;
                    break;

                case 3:
                    i1 = Game.instance().saveData.stat3;
                    break;

                case 4:
                    i1 = Game.instance().saveData.stat4;
                    break;

                default:
                    i1 = 0;
                    break;
                }
            if(i1 + maxStep > 100)
                maxStep = (short)(100 - i1);
            // Example in state 7: stat 95 and stepLimit 10 give a ceiling of 5. A slider at 3
            // asked for 10 with budget 4 first trims the step to 4; 3 + 4 passes 5, so the step
            // becomes 2, the slider becomes 5 and the budget 2.
            if(delta > budget)
                delta = budget;
            if(maxStep < sliderValues[index] + delta)
            {
                delta = maxStep - sliderValues[index];
                sliderValues[index] = maxStep;
            } else
            {
                sliderValues[index] += delta;
            }
            budget -= delta;
            if(0 > budget)
                budget = 0;
        } else
        {
            // Example: budget 145, cap 150 and a step of 10 trim the step to 5; a slider at 3
            // cannot give 5, so it gives 3, goes to 0 and leaves the budget at 148.
            if(budget + delta > maxAllocation)
                delta = maxAllocation - budget;
            if(sliderValues[index] - delta < 0)
            {
                delta = sliderValues[index];
                sliderValues[index] = 0;
            } else
            {
                sliderValues[index] -= delta;
            }
            budget += delta;
            if(maxAllocation < budget)
                budget = maxAllocation;
        }
    }

    /**
     * Starts a new player. The name comes from the last frame when its skill is at most 10 and is
     * a fixed literal otherwise. Appearance and points are cleared before setState(15), whose
     * entry work trims nameBuffer and chooses a command by its length.
     */
    public final void resetForNewGame()
    {
        if(Game.players.getLastFrame().getSkill() <= 10)
            nameBuffer = Game.players.getLastFrame().name();
        else
            nameBuffer = "Bruno";
        selectedRow = 0;
        attrIndex0 = attrIndex1 = attrIndex2 = attrIndex3 = 0;
        budget = 150;
        for(int i = 0; i < 5; i++)
            sliderValues[i] = 0;

        setState(15);
    }

    /**
     * Fills visibleEntries and visibleIndices as parallel arrays; each index points into
     * allEntries, chosen by mode. Full mode shows every entry, rookie mode one, and the other
     * modes the few entries just above the player's rank.
     */
    public final void buildVisibleList()
    {
        if(visibleIndices != null)
        {
            visibleIndices = null;
            Game.setBusy(false);
        }
        if(Game.instance().saveData.fullMode)
        {
            visibleEntries = allEntries;
            visibleIndices = new int[visibleEntries.length];
            for(int i = 0; i < visibleIndices.length; i++)
                visibleIndices[i] = i;

        } else
        if(Game.instance().saveData.rookieMode)
        {
            // Rookie mode offers one entry: the highest index from 9 down that save data does not
            // mark as taken.
            visibleEntries = new ScoutEntry[1];
            visibleIndices = new int[1];
            for(int j = 9; j >= 0; j--)
                if(!Game.instance().saveData.isTaken(j))
                {
                    visibleEntries[0] = allEntries[j];
                    visibleIndices[0] = j;
                    break;
                }

        } else
        if(Game.instance().saveData.hasAdvance)
        {
            if(Game.instance().saveData.rookieMode)
            {
                visibleEntries = new ScoutEntry[3];
                visibleIndices = new int[3];
                for(int k = 0; k < visibleEntries.length; k++)
                {
                    int index = Math.abs(Game.rng.nextInt(6));
                    visibleEntries[k] = allEntries[index];
                    visibleIndices[k] = index;
                }

            } else
            {
                if(Game.instance().saveData.rank > allEntries.length)
                    Game.instance().saveData.rank = allEntries.length + 1;
                // The offer is the entries just above the player's rank, counting down from
                // rank-2. Example: rank 6 gives top = 4 and entries 4, 3 and 2; rank 1 or 2 gives
                // entry 0 only.
                int top = Game.instance().saveData.rank - 2;
                if(top < 0)
                    top = 0;
                // When top is exactly 2, two entries are offered (2 and 1) rather than three.
                if(top == 2)
                {
                    visibleEntries = new ScoutEntry[2];
                    visibleIndices = new int[2];
                } else
                if(top < 2)
                {
                    visibleEntries = new ScoutEntry[top + 1];
                    visibleIndices = new int[top + 1];
                } else
                {
                    visibleEntries = new ScoutEntry[3];
                    visibleIndices = new int[3];
                }
                for(int k = 0; k < visibleEntries.length; k++)
                {
                    int index = top - k;
                    visibleEntries[k] = allEntries[index];
                    visibleIndices[k] = index;
                }

            }
        } else
        {
            // Example: rank 5 gives top 3 and entries 3 and 2; rank 2 gives top 0 and entry 0
            // only.
            if(Game.instance().saveData.rank > allEntries.length)
                Game.instance().saveData.rank = allEntries.length + 1;
            // Without an advance the offer is at most two entries: top and top-1.
            int top = Game.instance().saveData.rank - 2;
            if(top < 0)
                top = 0;
            if(top < 2)
            {
                visibleEntries = new ScoutEntry[top + 1];
                visibleIndices = new int[top + 1];
            } else
            {
                visibleEntries = new ScoutEntry[2];
                visibleIndices = new int[2];
            }
            for(int k = 0; k < visibleEntries.length; k++)
            {
                int index = top - k;
                visibleEntries[k] = allEntries[index];
                visibleIndices[k] = index;
            }

        }
    }

    /**
     * Sets Game's currentEntry. In a career it is the entry at the saved selectedIndex, and both
     * advance branches pick the same one; otherwise it is the current page's entry. The entry is
     * then tied to the player through its owner field.
     */
    public final void selectEntry()
    {
        Game.instance().dirty = true;
        if(Game.instance().saveData.inCareer)
        {
            if(Game.instance().saveData.hasAdvance)
                Game.instance().currentEntry = allEntries[Game.instance().saveData.selectedIndex];
            else
                Game.instance().currentEntry = allEntries[Game.instance().saveData.selectedIndex];
        } else
        {
            Game.instance().currentEntry = visibleEntries[pageIndex];
        }
        if(Game.instance().currentEntry.kind == 2 && Game.instance().saveData.rookieMode && !Game.instance().saveData.fullMode)
            Game.instance().currentEntry.confirmed = true;
        Game.instance().saveData.setPlayer(player);
        Frame frame = Game.instance().currentEntry.record;
        // Keep the opponent's colours distinct from the player's.
        if(player.attr1 == frame.attr1)
            frame.attr1 = (byte)(++frame.attr1 % 6);
        if(player.attr2 == frame.attr2)
            frame.attr2 = (byte)(++frame.attr2 % 6);
        Game.instance().currentEntry.owner = player;
        Game.instance().currentEntry.record = frame;
    }

    /**
     * Compares the average of the five stats, with integer division. It returns 0 when other
     * averages less than own, and otherwise the difference clamped to 10 to 50. Own 60 with other
     * 65 gives 10, 75 gives 15 and 120 gives 50.
     */
    public static final int ratingGap(Frame own, Frame other)
    {
        int ownRating = (own.shooting + own.defense + own.passing + own.dunks + own.rebounds) / 5;
        int otherRating;
        if((otherRating = (other.shooting + other.defense + other.passing + other.dunks + other.rebounds) / 5) < ownRating)
            return 0;
        if(otherRating - ownRating > 50)
            return 50;
        if(otherRating - ownRating < 10)
            return 10;
        return otherRating - ownRating;
    }

    /**
     * Builds allEntries from careerRecords according to mode. In every branch slot numbers start
     * at 1 and skip the player's rank, so rank 3 yields 1, 2, 4, 5 and so on. i1 falls by 10 per
     * index from 100 and is floored at 0, giving 70 at index 3 and 0 from index 10.
     */
    public final void buildEntries()
    {
        short count = Game.players.lastIndex();
        if(Game.instance().saveData.fullMode)
        {
            allEntries = new ScoutEntry[count];
            for(int i = 0; i < allEntries.length; i++)
            {
                int j = i + 1;
                if(j >= Game.instance().saveData.rank)
                    j++;
                int i1 = 100 - i * 10;
                if(i1 < 0)
                    i1 = 0;
                allEntries[i] = new ScoutEntry(2, 10, scene, player, nameIndices[i], null, careerRecords[i],
                    j, priceForRank(0),
                    ratingGap(player, careerRecords[i]), false, 0, i1, 10);
            }

        } else
        if(Game.instance().saveData.rookieMode)
        {
            allEntries = new ScoutEntry[10];
            for(int i = 0; i < allEntries.length; i++)
            {
                int j = i + 1;
                if(j >= Game.instance().saveData.rank)
                    j++;
                int i1 = 100 - i * 10;
                if(i1 < 0)
                    i1 = 0;
                // A copy is boosted, so building the entries again does not boost the records again.
                Frame rec = careerRecords[i].copy();
                // The boost is (110 + 10 - i) percent, so 120 percent at index 0 (passing 80
                // becomes 96) and 111 percent at index 9, capped at 100. ratingGap still uses the
                // unboosted record.
                rec.passing = (short)(rec.passing * (110 + allEntries.length - i) / 100);
                if(rec.passing > 100)
                    rec.passing = 100;
                rec.shooting = (short)(rec.shooting * (110 + allEntries.length - i) / 100);
                if(rec.shooting > 100)
                    rec.shooting = 100;
                rec.defense = (int)((long)rec.defense * (long)(110 + allEntries.length - i) / 100L);
                if(rec.defense > 100)
                    rec.defense = 100;
                rec.rebounds = (short)(rec.rebounds * (110 + allEntries.length - i) / 100);
                if(rec.rebounds > 100)
                    rec.rebounds = 100;
                rec.dunks = (short)(rec.dunks * (110 + allEntries.length - i) / 100);
                if(rec.dunks > 100)
                    rec.dunks = 100;
                allEntries[i] = new ScoutEntry(4, 10, scene, player, nameIndices[i], null, rec,
                    j, priceForRank(0),
                    ratingGap(player, careerRecords[i]), i == 0, 0, i1, 10);
            }

        } else
        if(Game.instance().saveData.hasAdvance)
        {
            // With an advance there are 15 entries from the first 15 records, priced by their
            // index.
            allEntries = new ScoutEntry[15];
            for(int i = 0; i < allEntries.length; i++)
            {
                int j = i + 1;
                if(j >= Game.instance().saveData.rank)
                    j++;
                int i1 = 100 - i * 10;
                if(i1 < 0)
                    i1 = 0;
                allEntries[i] = new ScoutEntry(2, 10, scene, player, nameIndices[i], null, careerRecords[i],
                    j, priceForRank(i),
                    ratingGap(player, careerRecords[i]), i == 0, 0, i1, 10);
            }

        } else
        {
            Game.instance().saveData.setPlayer(player);
            // Otherwise entries come from records 15 onward, count - 15 of them. The first has its
            // own fixed figures and priceForRank(14), which is 6000. The rest use priceForRank(j),
            // which is 1000 since j is at least 16.
            allEntries = new ScoutEntry[count - 15];
            int k = 0;
            int firstSlot = 1;
            if(1 >= Game.instance().saveData.rank)
                firstSlot++;
            allEntries[0] = new ScoutEntry(1, 10, scene, player, nameIndices[15], null, careerRecords[15],
                firstSlot, priceForRank(14),
                50, true, 0, 100, 8);
            k++;
            for(int j = 16; j < count; j++)
            {
                int slot = k + 1;
                if(slot >= Game.instance().saveData.rank)
                    slot++;
                allEntries[k] = new ScoutEntry(1, 10, scene, player, nameIndices[j], null, careerRecords[j],
                    slot, priceForRank(j),
                    50, false, 0, 50, 4);
                k++;
            }

        }
    }

    /**
     * Fills a w by h box in colour c with a one-pixel bevel whose tints come from c's hue.
     * Non-positive sizes draw nothing, and g's colour is left at the last tint drawn.
     */
    private void drawBevelBox(Graphics g, int x, int y, int w, int h, int c)
    {
        if(w <= 0 || h <= 0)
            return;

        char tmp[] = new char[3];
        float tmpHsv[] = new float[3];
        float tmpHsv2[] = new float[3];
        // Splits c into red, green and blue bytes for the HSV conversion.
        tmp[0] = (char)((c & 0xff0000) >> 16);
        tmp[1] = (char)((c & 0xff00) >> 8);
        tmp[2] = (char)(c & 0xff);
        MathUtil.rgbToHsv(tmp, tmpHsv);
        // Four tints keep the hue and scale saturation and value: a highlight (0.9, 1.2), an outer
        // highlight (0.8, 1.4), a shadow (1.1, 0.7) and an outer shadow (1.15, 0.55).
        tmpHsv2[0] = tmpHsv[0];
        tmpHsv2[1] = tmpHsv[1] * 0.9F;
        tmpHsv2[2] = tmpHsv[2] * 1.2F;
        MathUtil.hsvToRgb(tmpHsv2, tmp);
        int hi = tmp[0] << 16 | tmp[1] << 8 | tmp[2];
        tmpHsv2[0] = tmpHsv[0];
        tmpHsv2[1] = tmpHsv[1] * 0.8F;
        tmpHsv2[2] = tmpHsv[2] * 1.4F;
        MathUtil.hsvToRgb(tmpHsv2, tmp);
        int outHi = tmp[0] << 16 | tmp[1] << 8 | tmp[2];
        tmpHsv2[0] = tmpHsv[0];
        tmpHsv2[1] = tmpHsv[1] * 1.1F;
        tmpHsv2[2] = tmpHsv[2] * 0.7F;
        MathUtil.hsvToRgb(tmpHsv2, tmp);
        int lo = tmp[0] << 16 | tmp[1] << 8 | tmp[2];
        tmpHsv2[0] = tmpHsv[0];
        tmpHsv2[1] = tmpHsv[1] * 1.15F;
        tmpHsv2[2] = tmpHsv[2] * 0.55F;
        MathUtil.hsvToRgb(tmpHsv2, tmp);
        int outLo = tmp[0] << 16 | tmp[1] << 8 | tmp[2];
        // Top and left edges take the highlight and right and bottom edges the shadow. The
        // top-left and bottom-right corner pixels take the outer tints, and the other two corners
        // and the interior take c.
        g.setColor(outHi);
        g.fillRect(x, y, 1, 1);
        g.setColor(hi);
        g.drawLine(x + 1, y, (x + w) - 2, y);
        g.setColor(c);
        g.fillRect(x + w - 1, y, 1, 1);
        g.setColor(hi);
        g.drawLine(x, y + 1, x, (y + h) - 2);
        g.setColor(c);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(lo);
        g.drawLine(x + w - 1, y + 1, x + w - 1, (y + h) - 2);
        g.setColor(c);
        g.fillRect(x, y + h - 1, 1, 1);
        g.setColor(lo);
        g.drawLine(x + 1, y + h - 1, (x + w) - 2, y + h - 1);
        g.setColor(outLo);
        g.fillRect((x + w) - 1, (y + h) - 1, 1, 1);
    }

    private final short statLabelIds[];
    private final short labelIds[];
    private final int cameraPreset[];
    private Camera camera;
    private Scene scene;
    private int toggleState;
    private CameraRig cameraRig;
    /**
     * Stat row being adjusted, 0 to 4.
     */
    byte selectedTrack;
    /**
     * Points still to place; adjustSlider keeps it between 0 and budgetCap.
     */
    short budget;
    short budgetCap;
    /**
     * Ceiling on the points one slider may hold: 50 for a new player and 10 when raising stats.
     */
    short stepLimit;
    /**
     * Points placed on each of the five stats, not yet written to save data.
     */
    private short sliderValues[];
    /**
     * Name-entry cursor: 0 to 26 are grid cells, 27 and 28 the two buttons.
     */
    byte cursorIndex;
    /**
     * Name being typed, at most 10 characters.
     */
    private String nameBuffer;
    private final SliderSprite sliderSprites[];
    private final int barColors[];
    private final int fillColors[];
    private final int headerIds[];
    private final int cameraPositions[][];
    private final int cameraTargets[][];
    /**
     * Time left before the next slider step; tick counts it down to 0.
     */
    short cooldown;
    /**
     * Hold countdown; a negative value means the held key steps by 10.
     */
    private short holdTimer;
    /**
     * Mask of the key whose hold is being timed.
     */
    private int heldKey;
    private boolean keyHeld;
    /**
     * Appearance editor row, 0 to 4; row 4 has no swatches.
     */
    private int selectedRow;
    private int attrIndex1;
    /**
     * The four attrIndex fields hold swatch choices 0 to 5 for rows 0 to 3, pushed to the scene by
     * applySelection.
     */
    private int attrIndex0;
    private int attrIndex2;
    private int attrIndex3;
    private Frame careerRecords[];
    private int nameIndices[];
    /**
     * The player's own frame from loadGame; applySelection previews on copies of it.
     */
    private Frame player;
    /**
     * State that tick applies once the transition started by handleKey reports a pending action.
     */
    private int pendingState;
    /**
     * pendingCode and pendingValue are the arguments state 16 passes to openScreen; pendingValue
     * -1 means none.
     */
    private int pendingCode;
    private int pendingValue;
    /**
     * The four menu choices; static, so they are shared by every instance and survive release.
     */
    private static int menuOptions[] = new int[4];
    private int menuCursor;
    private int pageIndex;
    private Scene previewModel;
    /**
     * Tick countdown with two uses: deferring the appearance rebuild in state 0 and the preview
     * build in state 23.
     */
    private int delayTicks;
    private boolean repeatPending;
    /**
     * Index into allEntries of each visibleEntries element, in the same order.
     */
    private int visibleIndices[];
    private ScoutEntry visibleEntries[];
    private ScoutEntry allEntries[];
    private static char alphabet[] = new char[27];
}
