import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    static int frameCount;

    static int centerX, centerY, bottomEdge, baseY2, screenWidth, screenHeight;
    static int[] colorTable;
    static int[] cloudX, cloudY;
    static int[] levelPointsX, levelPointsY;

    static byte currentPet;
    static int frameCounter, selectedIndex, blinkOffset;
    static byte screenState;
    static boolean buttonFocus;
    String caption = "";
    static int bossPhase;

    static String playerName3 = "";
    static byte nextScene;

    static Image[] buttonImages;

    MenuController actionQueue;

    TextTable textTable;

    byte charCol, charRow;
    int inputLength;

    byte confirmStage;
    static String codeEntry = "";

    byte keyCol, caseFlag;

    static byte cursorDir;
    int pageIndex, pageCount2;

    static byte clearFlag;

    // Leaderboard screen, drawn according to screenState
    private void paintScreen(Graphics graphics)
    {
        ScreenPainter.resetClip(graphics);
        ScreenPainter.resetBounds();
        drawScreen(graphics, "Leaderboard");
        ScreenPainter.resetClip(graphics);

        if (screenState == 0)
        {
            drawIconCenter(graphics, 5, 8);
            ScreenPainter.drawText(graphics, textTable.getText(47), centerX, centerY - 50, 17, 2);
            ScreenPainter.drawText(graphics, bossPhase + "", centerX, centerY - 30, 17, 2);
            ScreenPainter.drawText(graphics, textTable.getText(46), centerX, centerY +5, 17, 2);
            drawChoices(graphics, 50);
        }

        // Name entry
        else if (screenState == 1)
        {
            drawNameEntry(graphics, playerName3);

            drawIconRight(graphics, 5, 5);
        }

        // Code entry with a row of digit keys
        else if (screenState == 2)
        {
            ScreenPainter.drawText(graphics, textTable.getText(132), centerX, centerY - 60, 17, 2);
            ScreenPainter.drawText(graphics, textTable.getText(149), centerX, centerY - 32, 17, 2);
            ScreenPainter.drawText(graphics, codeEntry, centerX, centerY - 10, 17, 2);

            ScreenPainter.drawColoredLine(graphics, centerX - 60, centerY + 3, centerX + 60, centerY + 3, 0);

            // Ten digit keys are drawn from text entries 26 to 35, 11 pixels apart, starting at
            // centerX - 50.
            for (int i = 0; i < 10; i++)
            {
                ScreenPainter.drawText(graphics, textTable.getText(26 + i), centerX - 50 + (i * 11), centerY + 20, 17, 2);
            }

            ScreenPainter.drawText(graphics, textTable.getText(36), centerX, centerY + 50, 17, 2);

            // When caseFlag is 1 the outline frames the text under the digit row. Otherwise it
            // frames digit keyCol, whose keys are 11 pixels apart.
            if (caseFlag == 1)
                ScreenPainter.drawColoredRectOutline(graphics, centerX - 35, centerY + 46, 70, 16, 0xFF0000);
            else
                ScreenPainter.drawColoredRectOutline(graphics, centerX - 57 + keyCol * 11, centerY + 18, 13, 13, 0xFF0000);

            drawIconRight(graphics, 5, 5);
        }

        // Framed message with two choices
        else if (screenState == 3)
        {

            drawFrame(graphics, 3, centerY - 45, screenWidth - 6, 94, (byte) 0);
            ScreenPainter.drawText(graphics, textTable.getText(46), centerX, centerY - 30, 17, 2);

            // The focused choice gets the opposite pair of the last two flags. Any selectedIndex
            // other than 0 or 1 draws neither button.
            if (selectedIndex == 0)
            {
                drawSlotFrame(graphics, centerX - 25, centerY + 20, 0, 0, (byte) 1, 2, false, true);
                drawSlotFrame(graphics, centerX + 5, centerY + 20, 0, 0, (byte) 2, 2, true, false);
            } else if (selectedIndex == 1)
            {
                drawSlotFrame(graphics, centerX - 25, centerY + 20, 0, 0, (byte) 1, 2, true, false);
                drawSlotFrame(graphics, centerX + 5, centerY + 20, 0, 0, (byte) 2, 2, false, true);
            }
        }

        else if (screenState == 4)
        {
            DialogPainter.drawDialog(graphics, textTable.getText(42));
        }

        else if (screenState == 13)
        {
            ScreenPainter.drawText(graphics, textTable.getText(122), centerX, centerY - 40, 17, 2);
            drawSlotFrame(graphics, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
        }

        else if (screenState == 14)
        {
            ScreenPainter.drawText(graphics, textTable.getText(162), centerX, centerY - 40, 17, 2);
            drawSlotFrame(graphics, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
        }

        // Leaderboard pages
        // Display top players and controls to go through pages
        else if (screenState == 5)
        {
            ScreenPainter.drawText(graphics, (Profile.page + 1) + "/2", centerX + 43, centerY - 72, 17, 2);

            // Draw controls to go through pages
            if (Profile.page != 0)
                if (frameCounter / 3 % 3 < 2)
                    ScreenPainter.drawImageSafe(graphics, buttonImages[35], centerX + 33, centerY - 71, Graphics.TOP | Graphics.RIGHT);

            if (Profile.page != 1)
                if (frameCounter / 3 % 3 < 2)
                    ScreenPainter.drawImageSafe(graphics, buttonImages[36], centerX + 61 - 8, centerY - 71, Graphics.TOP | Graphics.LEFT);

            // First page: high scores
            if (Profile.page == 0)
            {
                ScreenPainter.drawText(graphics, textTable.getText(39) + " " + Profile.rank, centerX, centerY - 53, 17, 2);
                ScreenPainter.drawText(graphics, textTable.getText(40) + " " + bossPhase, centerX, centerY - 44, 17, 2);
            }
            // Second page
            else if (Profile.page == 1)
            {
                ScreenPainter.drawText(graphics, textTable.getText(41), centerX, centerY - 50 + 8, 17, 2);
            }

            graphics.setColor(0, 0, 0);
            graphics.drawLine(centerX - 58, centerY - 29 - 1, centerX + 58, centerY - 29 - 1);

            // dotted separator lines between the entries
            for (int i = 0; i < Profile.perPage-1; i++)
            {
                // Each separator is 23 dashes, 3 pixels long and 5 apart, running from centerX -
                // 57 to centerX + 56.
                for (int j = 0; j < 23; j++)
                {
                    graphics.drawLine(centerX - 57 + j * 5, centerY - 9 - 2 + i * 18, (centerX - 54 + j * 5), (centerY - 9 - 2) + i * 18);
                }
            }

            // atEnd is cleared on every paint and set again below, so it always reflects the page
            // and scroll position just drawn.
            Profile.atEnd = false;
            int count = 0;
            int lastCount = 0;

            // entries shown on the current page; the second page is not scrolled
            int minCount = Profile.scrollPage * Profile.perPage;
            if (Profile.page == 1) minCount = 0;
            int i;
            for (i = minCount; i < minCount + Profile.perPage; i++)
            {
                //check if the entry has data
                if (Profile.ranks[Profile.page][i] == 0)
                {
                    Profile.atEnd = true;
                    break;
                }
                count++;

                // Highlight score if it is associated with the current player
                int color;
                // On the score page the current player's row is found by matching rank. On the
                // other page it is found by matching name, so several rows with the same name can
                // all be highlighted.
                if (Profile.page == 0)
                {
                    if (Profile.rank == Profile.ranks[Profile.page][i])
                        color = 0xFF0000;
                    else
                        color = 2;
                } else
                {
                    if (playerName3.equals(Profile.playerNames[Profile.page][i]))
                        color = 0xFF0000;
                    else
                        color = 2;
                }

                // Draw rank
                ScreenPainter.drawText(graphics, Profile.ranks[Profile.page][i] + ". " + Profile.playerNames[Profile.page][i], centerX - 57, centerY - 25 - 2 + (i - minCount) * 18, 20, color);

                // Draw score
                if (Profile.scores[Profile.page][i] < 0)
                    ScreenPainter.drawText(graphics, "0", centerX +59, centerY - 17 - 2 + (i - minCount) * 18, 24, color);
                else
                    ScreenPainter.drawText(graphics, Profile.scores[Profile.page][i]+"", centerX +59, centerY - 17 - 2 + (i - minCount) * 18, 24, color);


            }

            // The loop leaves i one past the last row drawn. Reaching twice perPage means the
            // page-0 table has no further rows to scroll to, so the down arrow is hidden even when
            // the last row is filled.
            if (i >= Profile.perPage * 2)
                Profile.atEnd = true;
            else
            if (Profile.atEnd == false && count == Profile.perPage && Profile.ranks[Profile.page][i] == 0)
                Profile.atEnd = true;


            if (Profile.page == 0)
            {
                if (frameCounter / 3 % 3 < 2)
                {
                    if (Profile.scrollPage > 0)
                        ScreenPainter.drawImageSafe(graphics, buttonImages[37], centerX, centerY - 30, Graphics.BOTTOM | Graphics.HCENTER);

                    if (Profile.atEnd == false)
                        ScreenPainter.drawImageSafe(graphics, buttonImages[38], centerX, centerY + 56, Graphics.TOP | Graphics.HCENTER);
                }
            }

            drawIconRight(graphics, 5, 5);
        } else if (screenState == 6 || screenState == 7 || screenState == 8)
        {
            if (screenState == 6)
                ScreenPainter.drawText(graphics, textTable.getText(43), centerX, centerY - 35, 17, 1);
            else if (screenState == 7)
                ScreenPainter.drawText(graphics, textTable.getText(44), centerX, centerY - 35, 17, 1);
            else if (screenState == 8)
                ScreenPainter.drawText(graphics, textTable.getText(45), centerX, centerY - 35, 17, 1);

            drawSlotFrame(graphics, centerX - 13, centerY + 30, 25, 13, (byte) 0, 2, true, true);
        }

        else if (screenState == 9)
        {
            ScreenPainter.drawText(graphics, textTable.getText(134), centerX, centerY - 35, 17, 1);
            drawChoices(graphics, 35);
        }

        else if (screenState == 10)
        {
            ScreenPainter.drawText(graphics, textTable.getText(135), centerX, centerY - 40, 17, 2);
            drawSlotFrame(graphics, centerX - 13, centerY + 40, 0, 0, (byte) 0, 2, buttonFocus, true);
        } else if (screenState == 11)
        {
            ScreenPainter.drawText(graphics, textTable.getText(155), centerX, centerY - 40, 17, 2);
            drawSlotFrame(graphics, centerX - 13, centerY + 30, 0, 0, (byte) 0, 2, buttonFocus, true);
        } else if (screenState == 12)
        {
            ScreenPainter.drawText(graphics, textTable.getText(156), centerX, centerY - 40, 17, 2);
            drawChoices(graphics, 35);
        }
    }

    private void paintOptions(Graphics graphics)
    {

        // The options block is centred for a 120-pixel-wide layout. On a 176-pixel screen addX is
        // (176 - 120) / 2 - 5 = 23.
        int addX = (screenWidth - 120) / 2;
        addX -= 5;
        // addY shares the height left after the fixed bands and the 80 pixels of rows across five
        // gaps. On a 208-pixel screen that is (208 - 133) / 5 - 1 = 14.
        int addY = ((screenHeight - 22 - 15 - 8 - 8 - 80) / 5) - 1;
        // startY centres the four option rows, each spaced 16 + addY apart, in the space above the
        // bottom button. With height 208 and addY 14 it is (208 - 65 - 56) / 2 = 43.
        int startY = (screenHeight - 22 - 15 - 8 - 20 - addY * 4) / 2;

        ScreenPainter.resetClip(graphics);
        ScreenPainter.resetBounds();

        drawScreen(graphics, "Options");

        // Reset confirmation and progress
        if (confirmStage == 1)
        {
            drawFrame(graphics, centerX - 64, centerY - 30, 128, 80, (byte) 0);
            ScreenPainter.drawText(graphics, "RESET GAME?", centerX, centerY - 10, 17, 2);
            drawChoices(graphics, 20);
        } else if (confirmStage >= 2 && confirmStage < 6)
        {
            drawFrame(graphics, centerX - 64, centerY - 30, 128, 50, (byte) 0);
            ScreenPainter.drawText(graphics, "Please wait..", centerX, centerY - 10, 17, 2);
        } else if (confirmStage >= 6)
        {
            drawFrame(graphics, centerX - 64, centerY - 30, 128, 80, (byte) 0);
            ScreenPainter.drawTextWithWidth(graphics, "Game has been reset.", centerX, centerY - 14, 17, 2, 112);

            drawSlotFrame(graphics, centerX - 13, centerY + 22, 0, 0, (byte) 0, 2, true, true);

        } else
        {
            ScreenPainter.drawText(graphics, "Sound", addX-9 + 12, startY + 0 + addY * 0, 20, 2);
            ScreenPainter.drawText(graphics, "Vibration", addX-9 + 12, startY + 16 + addY * 1, 20, 2);
            ScreenPainter.drawText(graphics, "Speed", addX-9 + 12, startY + 32 + addY * 2, 20, 2);

            // Once clearFlag is nonzero the Reset Game row is not drawn, and only three rows get
            // arrows and highlighting.
            if (clearFlag == 0)
                ScreenPainter.drawText(graphics, "Reset Game", addX-9, startY + 48 + addY * 3, 20, 2);

            drawIconRight(graphics, 5, 5);

            // Draw arrow controls for all options
            if(clearFlag == 0)
            {
                for (int j = 0; j < 4; j++)
                {
                    if (selectedIndex != j)
                    {
                        ScreenPainter.drawImageSafe(graphics, buttonImages[10], addX + 60 + 10 + 10 + 6 - 3 - 12, -1 + startY + 16 * j + addY * j, Graphics.TOP | Graphics.RIGHT);
                        ScreenPainter.drawImageSafe(graphics, buttonImages[11], addX + 60 + 25 + 50 - 3 + 6 + 3 - 12, -1 + startY + 16 * j + addY * j, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Draw arrow controls for selected options
                if (selectedIndex < 4)
                {
                    // The selected row's arrows shift 2 pixels toward each other for 4 frames out
                    // of every 8.
                    blinkOffset = (frameCounter % 8) < 4 ? 0 : 2;
                    int yOffset = 0;
                    ScreenPainter.fillColoredRect(graphics, 10, startY + 16 * selectedIndex + addY * selectedIndex - 5, screenWidth - 19, 21, 0x9FAFFF);
                    ScreenPainter.drawImageSafe(graphics, buttonImages[10], addX + 60 + 20 + blinkOffset - 4 + 3 - 12, -1 + startY + 16 * selectedIndex + addY * selectedIndex, Graphics.TOP | Graphics.RIGHT);
                    ScreenPainter.drawImageSafe(graphics, buttonImages[11], addX + 60 + 15 + 60 - blinkOffset + 12 - 4 - 12, -1 + startY + 16 * selectedIndex + addY * selectedIndex, Graphics.TOP | Graphics.LEFT);
                }
            }
            else
            {
                for (int j = 0; j < 3; j++)
                {
                    if (selectedIndex != j)
                    {
                        ScreenPainter.drawImageSafe(graphics, buttonImages[10], addX + 60 + 10 + 10 + 6 - 3 - 12, -1 + startY + 16 * j + addY * j, Graphics.TOP | Graphics.RIGHT);
                        ScreenPainter.drawImageSafe(graphics, buttonImages[11], addX + 60 + 25 + 50 - 3 + 6 + 3 - 12, -1 + startY + 16 * j + addY * j, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Draw arrow controls for selected options
                if (selectedIndex < 3)
                {
                    blinkOffset = (frameCounter % 8) < 4 ? 0 : 2;
                    int yOffset = 0;
                    ScreenPainter.fillColoredRect(graphics, 6, startY + 16 * selectedIndex + addY * selectedIndex - 5, screenWidth - 11, 21, 0x9FAFFF);
                    ScreenPainter.drawImageSafe(graphics, buttonImages[10], addX + 60 + 20 + blinkOffset - 4 + 3 - 12, -1 + startY + 16 * selectedIndex + addY * selectedIndex, Graphics.TOP | Graphics.RIGHT);
                    ScreenPainter.drawImageSafe(graphics, buttonImages[11], addX + 60 + 15 + 60 - blinkOffset + 12 - 4 - 12, -1 + startY + 16 * selectedIndex + addY * selectedIndex, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Redraw the title of the selected option over the highlight
            if (selectedIndex == 0)
            {
                ScreenPainter.drawText(graphics, "Sound", addX-9 + 12, startY + (16 + addY) * selectedIndex, 20, 2);
            } else if (selectedIndex == 1)
            {
                ScreenPainter.drawText(graphics, "Vibration", addX-9 + 12, startY + (16 + addY) * selectedIndex, 20, 2);
            } else if (selectedIndex == 2)
            {
                ScreenPainter.drawText(graphics, "Speed", addX-9 + 12, startY + (16 + addY) * selectedIndex, 20, 2);
            } else if (selectedIndex == 3 && clearFlag == 0)
            {
                ScreenPainter.drawText(graphics, "Reset Game", addX-9, startY + (16 + addY) * selectedIndex, 20, 2);
            }

            final String offText = "OFF";
            final String onText = "ON";

            // Draw sound options
            if (actionQueue.level == 0)
                caption = offText;
            else if (actionQueue.level == actionQueue.maxLevel)
            {
                if (1 < actionQueue.maxLevel)
                    caption = "MAX";
                else
                    caption = onText;
            }
            else
                caption = Integer.toString(actionQueue.level);

            ScreenPainter.drawText(graphics, caption, addX + 107 + 6 - 12, startY + 0 + addY * 0, 17, 2);

            // Draw vibration options
            if (nextScene == 0)
                caption = offText;
            else
                caption = onText;

            ScreenPainter.drawText(graphics, caption, addX + 107 + 6 - 12, startY + 16 + addY * 1, 17, 2);

            // Draw speed
            if (currentPet == 0)
                caption = "SLOW";
            else if (currentPet == 1)
                caption = "Medium";
            else if (currentPet == 2)
                caption = "Fast";

            // Wider speed labels are moved 2 pixels left so they fit within the column.
            boolean tooWide = currentPet == 0 || currentPet == 1
                    || currentPet == 4;

            ScreenPainter.drawText(graphics, caption, addX + 107 - 12 - (tooWide ? 2 : 0) + 6, startY + 32 + addY * 2, 17, 2);
            if (clearFlag == 0)
                ScreenPainter.drawText(graphics, "OK", addX + 107 + 6 - 12, startY + 48 + addY * 3, 17, 2);

            // The bottom button counts as selected when selectedIndex is 4, one step past the last
            // option row.
            drawSlotFrame(graphics, centerX - 13, screenHeight - 20 - 15, 0, 0, (byte) 0, 2, buttonFocus, selectedIndex == 4);
        }
    }

    /**
     * Reset text entry values
     */
    private void resetInputState()
    {
        // This clears the cursor, key and page positions but leaves the entered strings unchanged.
        inputLength = 0;
        keyCol = 0;
        caseFlag = 0;
        charRow = 0;
        charCol = 0;
        cursorDir = 0;

        pageIndex = 0;
        pageCount2 = 0;
    }

}
