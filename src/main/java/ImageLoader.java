/*
 * Loads the game's images from JAR resources into static Image fields and arrays on GameCanvas.
 * loadGroup picks a group by number and either decodes single PNGs or unpacks a .dat bundle into a
 * target array by walking its size table. loadAll runs a fixed sequence of groups and asks the
 * host canvas to repaint between them. Release methods null the same static fields and call
 * System.gc() so the images can be collected. Groups 0 and 20 pick their files from
 * GameCanvas.petForm, and group 1 from growthStage, so those values must be set before these
 * groups load.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Holds only the host canvas and the buffers for the current load; every image it produces is
 * written to static GameCanvas fields, so any GameCanvas code sees the result without going
 * through this object.
 */
public final class ImageLoader {
    /**
     * Canvas used for setState and requestRepaint during loadAll; the constructor sets it and
     * nothing here replaces it.
     */
    GameCanvas host;
    /**
     * Shared by every case of loadGroup; each packed case opens it, reads it fully and closes it
     * before decoding, and it is nulled after the switch.
     */
    InputStream stream;
    /**
     * Whole contents of the current .dat file, kept only while one group decodes; each packed case
     * and the code after the switch set it to null.
     */
    byte[] data;

    public ImageLoader(GameCanvas host) {
        this.host = host;
    }

    final void loadAll() {
        // Negates the shared accumulator, so two calls to loadAll leave it at its starting value.
        GameCanvas.tickAccum *= -1;
        // The state is switched before any image loads, and a repaint is requested right away so
        // the new state is drawn before the first group blocks.
        host.setState((byte) 77);
        host.requestRepaint();
        // Groups 0 and 20 come first because both depend on petForm; the repaints between later
        // groups let the screen update while loading goes on.
        loadGroup((byte) 0);
        loadGroup((byte) 20);
        host.requestRepaint();
        loadGroup((byte) 14);
        host.requestRepaint();
        // Egg images load only when eggState is exactly 1; in any other state eggImages keeps
        // whatever it held before.
        if (GameCanvas.eggState == 1) {
            loadGroup((byte) 27);
        }

        loadGroup((byte) 23);
        host.requestRepaint();
        loadGroup((byte) 10);
        // stateTimer is set to 11 for this repaint and then to 10 before the digit images in group
        // 16 load.
        GameCanvas.stateTimer = 11;
        host.requestRepaint();
        GameCanvas.stateTimer = 10;
        loadGroup((byte) 16);
        host.requestRepaint();
        // Every loadGroup call has already run the collector once; this extra pass comes before
        // the painter's bounds are reset at the end of loading.
        System.gc();
        ScreenPainter.resetBounds();
    }

    // Packed .dat files start with an image count, followed by a table of
    // 2-byte image sizes, followed by the image data stored back to back.
    final void loadGroup(byte group) {
        // Byte position in data where the next image's bytes begin; every packed case recomputes
        // it from the header, so no value carries over from an earlier call.
        int offset = 0;

        try {
            switch (group) {
                case 0:
                    allocateImages();
                    // The feel file is chosen by petForm, so 0 opens feel1.dat.
                    stream = this.getClass().getResourceAsStream(new StringBuffer().append("/img/feel/feel").append(GameCanvas.petForm + 1).append(".dat").toString());
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    // The first image starts right after the header and size table. Example: a
                    // count of 37 gives offset 2 + 37 * 2 = 76.
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    // Declared here but in scope for the whole switch body, which is why every
                    // later packed case assigns it before using it.
                    int sizePos = 2;
                    // Each image is decoded from offset using its table entry, then offset moves
                    // forward by that same size. Example: entry 300 at byte 2 and entry 120 at
                    // byte 4 give bgImages[0] bytes 76..375 and bgImages[1] bytes 376..495.
                    GameCanvas.bgImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, 2, 2));
                    offset += RandomUtil.readValue(data, 2, 2);
                    sizePos += 2;
                    GameCanvas.bgImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, 4, 2));
                    offset += RandomUtil.readValue(data, 4, 2);
                    sizePos += 2;
                    // bgImages, bodyLeftImages and deskImages always use the ten fixed entries at
                    // bytes 2 to 20; sizePos counts along beside them so the later reads can use
                    // it.
                    GameCanvas.bodyLeftImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, 6, 2));
                    offset += RandomUtil.readValue(data, 6, 2);
                    sizePos += 2;
                    GameCanvas.bodyLeftImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, 8, 2));
                    offset += RandomUtil.readValue(data, 8, 2);
                    sizePos += 2;
                    GameCanvas.deskImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, 10, 2));
                    offset += RandomUtil.readValue(data, 10, 2);
                    sizePos += 2;
                    GameCanvas.deskImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, 12, 2));
                    offset += RandomUtil.readValue(data, 12, 2);
                    sizePos += 2;
                    GameCanvas.deskImages[2] = Image.createImage(data, offset, RandomUtil.readValue(data, 14, 2));
                    offset += RandomUtil.readValue(data, 14, 2);
                    sizePos += 2;
                    GameCanvas.deskImages[3] = Image.createImage(data, offset, RandomUtil.readValue(data, 16, 2));
                    offset += RandomUtil.readValue(data, 16, 2);
                    sizePos += 2;
                    GameCanvas.deskImages[4] = Image.createImage(data, offset, RandomUtil.readValue(data, 18, 2));
                    offset += RandomUtil.readValue(data, 18, 2);
                    sizePos += 2;
                    GameCanvas.deskImages[5] = Image.createImage(data, offset, RandomUtil.readValue(data, 20, 2));
                    offset += RandomUtil.readValue(data, 20, 2);
                    sizePos += 2;
                    // The two bath images are read only when growthStage is 2. Otherwise the table
                    // entry at byte 22 is the next one read, and it goes to cureImages[0]. The
                    // file's layout has to agree with this.
                    if (GameCanvas.growthStage == 2) {
                        GameCanvas.bathImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, 22, 2));
                        offset += RandomUtil.readValue(data, 22, 2);
                        sizePos += 2;
                        GameCanvas.bathImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, 24, 2));
                        offset += RandomUtil.readValue(data, 24, 2);
                        sizePos += 2;
                    }

                    // From here reads go through sizePos, so the same code works on both paths.
                    // Example: growthStage 1 leaves sizePos at 22; growthStage 2 has moved it to
                    // 26, skipping the two bath entries.
                    GameCanvas.cureImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.cureImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.cureImages[2] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.cureImages[3] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.cureImages[4] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.cureImages[5] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    // The order of these assignments is the order of entries in the file; swapping
                    // two lines would hand one array the other's bytes.
                    GameCanvas.bodyRightImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.bodyRightImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.bodyFeetImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.bodyFeetImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.bodyFrontImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.bodyFrontImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.backAccessoryImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.backAccessoryImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    // Five lamp images are read here, matching the five slots that allocateImages
                    // gives lampImages.
                    GameCanvas.lampImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.lampImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.lampImages[2] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.lampImages[3] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.lampImages[4] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.bodyBackImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.bodyBackImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.bobImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.bobImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.menuImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.menuImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    GameCanvas.bookImages[0] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    offset += RandomUtil.readValue(data, sizePos, 2);
                    sizePos += 2;
                    // Last image of the file, so offset is not advanced. In all, 37 entries are
                    // read, or 39 when growthStage is 2.
                    GameCanvas.bookImages[1] = Image.createImage(data, offset, RandomUtil.readValue(data, sizePos, 2));
                    data = null;
                    break;
                case 1:
                    // The old arrays are dropped and collected before new ones are made, so the
                    // previous food images need not stay in memory while the new file is read.
                    GameCanvas.foodSlotImages = null;
                    GameCanvas.foodPickedImages = null;
                    System.gc();
                    GameCanvas.foodSlotImages = new Image[7];
                    GameCanvas.foodPickedImages = new Image[7];
                    // The food file is chosen by growthStage, so 0 opens food1.dat.
                    stream = this.getClass().getResourceAsStream(new StringBuffer().append("/img/food/food").append(GameCanvas.growthStage + 1).append(".dat").toString());
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    // Same header layout as the feel file: count, size table, then image bytes.
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    // sizePos is assigned again because the declaration in case 0 is in scope here
                    // but its value is not.
                    sizePos = 2;

                    // Entries alternate between foodSlotImages and foodPickedImages, which gives 14 table
                    // entries for 7 pairs.
                    for (int i = 0; i < 7; ++i) {
                        // Each pass uses two table entries, so pass i reads the sizes at bytes 2 +
                        // 4i and 4 + 4i.
                        GameCanvas.foodSlotImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                        GameCanvas.foodPickedImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 28:
                case 29:
                // These group numbers and any other unlisted value load nothing; the code after
                // the switch still runs the collector and bumps frameCounter.
                default:
                    break;
                case 6:
                    // The array length fixes how many entries are read, whatever count the file's
                    // header holds; only that header count is used, to find where the image bytes
                    // start.
                    GameCanvas.angerImages = new Image[8];
                    stream = this.getClass().getResourceAsStream("/img/menu/if_anger.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    sizePos = 2;

                    // Same walk as the other packed cases: decode at offset, advance by the same
                    // size, move to the next 2-byte table entry.
                    for (int i = 0; i < GameCanvas.angerImages.length; ++i) {
                        GameCanvas.angerImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    break;
                case 7:
                    // Three bath-game images are taken from the first three table entries.
                    GameCanvas.bathGameImages = new Image[3];
                    stream = this.getClass().getResourceAsStream("/img/menu/if_bath.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    sizePos = 2;

                    for (int i = 0; i < GameCanvas.bathGameImages.length; ++i) {
                        GameCanvas.bathGameImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    break;
                case 8:
                    // The old bubble images are collected before the new array is made, so two
                    // sets are not held at once.
                    GameCanvas.bubbleImages = null;
                    System.gc();
                    GameCanvas.bubbleImages = new Image[3];

                    for (int i = 0; i < GameCanvas.bubbleImages.length; ++i) {
                        GameCanvas.bubbleImages[i] = null;
                        // Files are numbered from 1, so slot i loads if_change_(i+1).png.
                        GameCanvas.bubbleImages[i] = loadImageQuiet(new StringBuffer().append("/img/change/if_change_").append(i + 1).append(".png").toString());
                    }
                    break;
                case 9:
                    // Five cleaning-game images are taken from the first five table entries.
                    GameCanvas.cleanGameImages = new Image[5];
                    stream = this.getClass().getResourceAsStream("/img/menu/if_clear.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    sizePos = 2;

                    for (int i = 0; i < GameCanvas.cleanGameImages.length; ++i) {
                        GameCanvas.cleanGameImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    break;
                case 10:
                    // Forty-four slots for if_com_01.png through if_com_44.png.
                    GameCanvas.buttonImages = new Image[44];

                    for (int i = 0; i < GameCanvas.buttonImages.length; ++i) {
                        // Slots 26 and 40, files if_com_27 and if_com_41, are never loaded and
                        // stay null.
                        if (i != 26 && i != 40) {
                            // padTwoDigits keeps the names two digits wide: slot 0 loads
                            // if_com_01.png and slot 9 loads if_com_10.png.
                            GameCanvas.buttonImages[i] = loadImageQuiet(new StringBuffer().append("/img/menu/if_com/if_com_").append(padTwoDigits(i + 1)).append(".png").toString());
                        }
                    }
                    break;
                case 11:
                    GameCanvas.danceImages = new Image[9];
                    stream = this.getClass().getResourceAsStream("/img/menu/if_dance.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    sizePos = 2;

                    for (int i = 0; i < GameCanvas.danceImages.length; ++i) {
                        GameCanvas.danceImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    // This group and group 18 also collect right after decoding, before the
                    // collection that follows the switch.
                    System.gc();
                    break;
                case 12:
                    // loadImageQuiet returns null when the PNG cannot be read, so either field may
                    // be null after this group.
                    GameCanvas.etcMenuBarImage = loadImageQuiet("/img/menu/if_etcmenuL.png");
                    GameCanvas.etcMenuIconsImage = loadImageQuiet("/img/menu/if_etcmenuS.png");
                    break;
                case 13:
                    stream = this.getClass().getResourceAsStream("/img/menu/if_flower.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    // Unlike the other packed cases, the array is sized from the file's own count.
                    // Example: a count of 5 makes five slots and sets offset to 2 + 5 * 2 = 12.
                    offset = 2 + (GameCanvas.flowerGameImages = new Image[RandomUtil.readValue(data, 0, 2)]).length * 2;
                    sizePos = 2;

                    for (int i = 0; i < GameCanvas.flowerGameImages.length; ++i) {
                        GameCanvas.flowerGameImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    break;
                case 14:
                    GameCanvas.mainMenuBarImage = loadImageQuiet("/img/menu/if_mainmenuL.png");
                    GameCanvas.mainMenuIconsImage = loadImageQuiet("/img/menu/if_mainmenuS.png");
                    break;
                case 15:
                    // Four maze images come from the first four table entries of if_maze.dat.
                    GameCanvas.mazeImages = new Image[4];
                    stream = this.getClass().getResourceAsStream("/img/menu/if_maze.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    sizePos = 2;

                    for (int i = 0; i < GameCanvas.mazeImages.length; ++i) {
                        GameCanvas.mazeImages[i] = null;
                        GameCanvas.mazeImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    break;
                case 16:
                    // Twelve digit images come from the first twelve entries of if_num.dat.
                    GameCanvas.digitImages = new Image[12];
                    stream = this.getClass().getResourceAsStream("/img/menu/if_num.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    sizePos = 2;

                    for (int i = 0; i < GameCanvas.digitImages.length; ++i) {
                        GameCanvas.digitImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    break;
                case 17:
                    GameCanvas.playMenuBarImage = loadImageQuiet("/img/menu/if_playmenuL.png");
                    GameCanvas.playMenuIconsImage = loadImageQuiet("/img/menu/if_playmenuS.png");
                    break;
                case 18:
                    // Sixteen song images, the largest fixed count among the packed cases.
                    GameCanvas.songImages = new Image[16];
                    stream = this.getClass().getResourceAsStream("/img/menu/if_song.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    sizePos = 2;

                    for (int i = 0; i < GameCanvas.songImages.length; ++i) {
                        GameCanvas.songImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    System.gc();
                    break;
                case 19:
                    // Four meal images come from if_bob.dat.
                    GameCanvas.mealImages = new Image[4];
                    stream = this.getClass().getResourceAsStream("/img/menu/if_bob.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    sizePos = 2;

                    for (int i = 0; i < GameCanvas.mealImages.length; ++i) {
                        GameCanvas.mealImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    break;
                case 20:
                    GameCanvas.cureGameImages = null;
                    // Seven slots: one PNG picked by petForm plus six packed images.
                    GameCanvas.cureGameImages = new Image[7];
                    stream = this.getClass().getResourceAsStream("/img/menu/if_cure.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    sizePos = 2;

                    // Slot 0 is a separate PNG chosen by petForm. Slots 1 to 6 take the first
                    // six packed entries, so the packed table is read starting from entry 0.
                    for (int i = 0; i < GameCanvas.cureGameImages.length; ++i) {
                        if (i == 0) {
                            GameCanvas.cureGameImages[0] = loadImageQuiet(new StringBuffer().append("/img/menu/if_cure/if_c1_").append(GameCanvas.petForm + 1).append(".png").toString());
                        } else {
                            // offset and sizePos are advanced only in this branch, so slot 1 takes
                            // table entry 0.
                            GameCanvas.cureGameImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                            offset += RandomUtil.readValue(data, sizePos, 2);
                            sizePos += 2;
                        }
                    }

                    data = null;
                    break;
                case 21:
                    // Six emblem images, numbered if_t1 to if_t6 on disk.
                    GameCanvas.emblemImages = new Image[6];

                    for (int i = 0; i < GameCanvas.emblemImages.length; ++i) {
                        GameCanvas.emblemImages[i] = loadImageQuiet(new StringBuffer().append("/img/menu/if_text/if_t").append(i + 1).append(".png").toString());
                    }
                    break;
                case 22:
                    // Six play-menu text images come from the first six entries of
                    // if_text_play.dat.
                    GameCanvas.playMenuTextImages = new Image[6];
                    stream = this.getClass().getResourceAsStream("/img/text/if_text_play.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    sizePos = 2;

                    for (int i = 0; i < GameCanvas.playMenuTextImages.length; ++i) {
                        GameCanvas.playMenuTextImages[i] = null;
                        GameCanvas.playMenuTextImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    break;
                case 23:
                    // Eight main-menu text images; loadAll loads this group after the main menu
                    // bar and icons from group 14.
                    GameCanvas.mainMenuTextImages = new Image[8];
                    stream = this.getClass().getResourceAsStream("/img/text/if_text_main.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    sizePos = 2;

                    for (int i = 0; i < GameCanvas.mainMenuTextImages.length; ++i) {
                        GameCanvas.mainMenuTextImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    break;
                case 24:
                    // Seven etc-menu text images come from if_text_etc.dat.
                    GameCanvas.etcMenuTextImages = new Image[7];
                    stream = this.getClass().getResourceAsStream("/img/text/if_text_etc.dat");
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    offset = 2 + RandomUtil.readValue(data, 0, 2) * 2;
                    sizePos = 2;

                    for (int i = 0; i < GameCanvas.etcMenuTextImages.length; ++i) {
                        GameCanvas.etcMenuTextImages[i] = createImageFromBytes(data, offset, RandomUtil.readValue(data, sizePos, 2));
                        offset += RandomUtil.readValue(data, sizePos, 2);
                        sizePos += 2;
                    }

                    data = null;
                    break;
                case 25:
                    // The splash and sound prompt load first, then GameCanvas.sleepMillis pauses
                    // for 100 ms before the method returns.
                    GameCanvas.splashImage = loadImageQuiet("/img/logo/logo_s.png");
                    GameCanvas.soundPromptImage = loadImageQuiet("/img/title/snd_text.png");
                    GameCanvas.sleepMillis(100L);
                    break;
                case 26:
                    GameCanvas.titleImages = new Image[6];

                    for (int i = 0; i < GameCanvas.titleImages.length; ++i) {
                        // Title files are numbered from 0, unlike the other numbered groups, so
                        // slot i loads title(i).png.
                        GameCanvas.titleImages[i] = loadImageQuiet(new StringBuffer().append("/img/title/title").append(i).append(".png").toString());
                        // Collecting after the third title image frees memory before the last
                        // three are decoded.
                        if (i == 2) {
                            System.gc();
                        }
                    }
                    break;
                case 27:
                    // As in group 8, the old egg array is dropped and collected before the new
                    // images are decoded.
                    GameCanvas.eggImages = null;
                    System.gc();
                    GameCanvas.eggImages = new Image[3];
                    GameCanvas.eggImages[0] = loadImageQuiet("/img/egg/egg_1.png");
                    GameCanvas.eggImages[1] = loadImageQuiet("/img/egg/egg_2.png");
                    GameCanvas.eggImages[2] = loadImageQuiet("/img/egg/egg_3.png");
                    System.gc();
                    break;
                case 30:
                    GameCanvas.itemImages = null;
                    GameCanvas.itemImages = new Image[12];
                    // Counts file numbers 6 to 17 into slots 0 to 11. Example: c6.png goes to
                    // itemImages[0] and c17.png to itemImages[11].
                    int collectionIndex = 6;

                    while (true) {
                        if (collectionIndex >= 18) {
                            // buttonImages must already exist, as after group 10; when it is null
                            // the assignment throws and the catch below ends the group.
                            GameCanvas.buttonImages[0] = loadImageQuiet("/img/menu/if_com/if_com_01.png");
                            break;
                        }

                        GameCanvas.itemImages[collectionIndex - 6] = loadImageQuiet(new StringBuffer().append("/img/collection/c").append(collectionIndex).append(".png").toString());
                        ++collectionIndex;
                    }
                    break;
                case 31:
                    // The decoded image is not stored in any field.
                    loadImageQuiet("/img/help/help_ask.png");
                    break;
                case 100:
                    // Reuses splashImage for the outro picture, replacing any logo image it held.
                    GameCanvas.splashImage = loadImageQuiet("/img/logo/outro.png");
                    GameCanvas.footerImage = loadImageQuiet("/img/logo/outro1.png");
                    GameCanvas.sleepMillis(100L);
            }

            // The references are cleared so the stream and the file bytes can be collected.
            stream = null;
            data = null;
        } catch (Exception e) {
            // a missing or broken resource leaves the remaining images unset
        }

        // Runs for every group, including no-op numbers and groups that threw, so frameCounter
        // rises by one per call. Example: loadAll adds 6, or 7 when eggState is 1.
        System.gc();
        ++GameCanvas.frameCounter;
    }

    /**
     * Loads only the room images from the feel file and the cure-game images, the two groups that
     * depend on petForm.
     */
    final void loadDefaults() {
        loadGroup((byte) 0);
        loadGroup((byte) 20);
    }

    /**
     * Reloads only the three bubble images; releaseChangeImages is its counterpart.
     */
    final void loadChange() {
        loadGroup((byte) 8);
    }

    /**
     * Drops the play-menu and etc-menu images; the menus load them again when they find them null.
     */
    final void unloadMenu() {
        // Only the two bar images are nulled; the icon images from groups 12 and 17 and the menu
        // text arrays keep their references.
        GameCanvas.playMenuBarImage = null;
        GameCanvas.etcMenuBarImage = null;
        System.gc();
    }

    static void releaseChangeImages() {
        // Nulls the array that group 8 fills and runs the collector.
        GameCanvas.bubbleImages = null;
        System.gc();
    }

    /**
     * Left-pads with one zero when the decimal form is shorter than two characters. Example: 7
     * gives "07", 12 gives "12", 123 gives "123", and -5 gives "-5".
     */
    static String padTwoDigits(int value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(value);
        if (buffer.length() < 2) {
            buffer.insert(0, "0");
        }

        return buffer.toString();
    }

    static void releaseImages() {
        // Nulls all fourteen arrays that allocateImages creates, so a new group 0 load has to run
        // before any of them is used again.
        GameCanvas.bodyLeftImages = null;
        GameCanvas.bodyRightImages = null;
        GameCanvas.bodyBackImages = null;
        GameCanvas.bgImages = null;
        GameCanvas.bodyFeetImages = null;
        GameCanvas.bodyFrontImages = null;
        GameCanvas.bathImages = null;
        GameCanvas.bobImages = null;
        GameCanvas.cureImages = null;
        GameCanvas.backAccessoryImages = null;
        GameCanvas.deskImages = null;
        GameCanvas.bookImages = null;
        GameCanvas.menuImages = null;
        GameCanvas.lampImages = null;
        System.gc();
    }

    private static void allocateImages() {
        // Each size matches the number of entries case 0 reads into that array, so changing one
        // here means changing the reads in case 0 as well.
        GameCanvas.bodyLeftImages = new Image[2];
        GameCanvas.bodyRightImages = new Image[2];
        GameCanvas.bodyBackImages = new Image[2];
        GameCanvas.bgImages = new Image[2];
        GameCanvas.bodyFeetImages = new Image[2];
        GameCanvas.bodyFrontImages = new Image[2];
        // bathImages gets two slots every time, but case 0 fills them only when growthStage is 2;
        // otherwise both stay null.
        GameCanvas.bathImages = new Image[2];
        GameCanvas.bobImages = new Image[2];
        GameCanvas.cureImages = new Image[6];
        GameCanvas.backAccessoryImages = new Image[2];
        GameCanvas.deskImages = new Image[6];
        GameCanvas.bookImages = new Image[2];
        GameCanvas.menuImages = new Image[2];
        GameCanvas.lampImages = new Image[5];
        // Collecting after the new arrays are made lets the image arrays they replaced be freed
        // before case 0 reads its file.
        System.gc();
    }

    public static Image loadImage(String path) {
        Image image = null;

        try {
            // An IOException yields null; runtime exceptions from createImage are not caught and
            // pass to the caller.
            image = Image.createImage(path);
        } catch (IOException e) {
        }

        return image;
    }

    public static Image loadImageQuiet(String path) {
        Image image = null;

        try {
            // Used for every single-PNG load in loadGroup, so a missing PNG leaves its slot null
            // and the group goes on with the next image.
            image = Image.createImage(path);
        } catch (IOException e) {
        }

        return image;
    }

    private static Image createImageFromBytes(byte[] bytes, int offset, int length) {
        // Throws when the slice cannot be decoded or lies outside the array; loadGroup's catch
        // handles both, which ends the current group.
        return Image.createImage(bytes, offset, length);
    }
}
