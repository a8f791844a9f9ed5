/*
 * Holds the game's shared graphics, sound and leaderboard state in static fields, so every screen
 * reads the same objects without passing them around. preload opens the logo texture and builds
 * the loading-screen regions. load later opens the domino, world, UI and board textures, cuts them
 * into TextureRegion arrays, creates the sounds and starts the looping music. reload asks every
 * texture created so far to reload itself and restarts the music. playSound plays a sound by its
 * slot number in sounds, subject to the saved sound setting.
 */
package com.obvora.drdominoes;

import com.obvora.drdominoes.tool.PlayerRank;
import com.obvora.framework.Music;
import com.obvora.framework.Sound;
import com.obvora.framework.impl.GLGame;

import graphics.Texture;
import graphics.TextureRegion;

public class GameAssets {
	/**
	 * Each texture stays null until preload or load creates it, which is why reload checks every
	 * one before use.
	 */
	public static Texture texBoard, texUI, world, block, logo;
	public static TextureRegion sprFull, sprWhite, sprBlack;
	public static TextureRegion sprLoadingWhite, sprSUD;
	
	/**
	 * The array sizes match the counts that load and preload fill: 36 board regions, 40 domino
	 * regions, 90 UI regions, 237 world cells, 9 emoticons and 25 of the 26 icon slots.
	 */
	public final static TextureRegion sprBoard[] = new TextureRegion[36];
	public final static TextureRegion sprBlock[] = new TextureRegion[40];
	public final static TextureRegion sprUI[] = new TextureRegion[90];
	public final static TextureRegion g_sprWorld[] = new TextureRegion[237];
	public final static TextureRegion sprEmoticon[] = new TextureRegion[9];
	public final static TextureRegion sprAppIcons[] = new TextureRegion[26];
	public static TextureRegion sprCoverUI, sprPopup;

	/**
	 * A sound's slot number is the id callers pass to playSound, so the order of the newSound
	 * calls in load fixes what each number plays.
	 */
	public static Sound sounds[] = new Sound[15];
	public static Music music;
	
	/**
	 * Empties all 100 leaderboard slots and builds sprFull from a constructor that takes no
	 * texture argument.
	 */
	public static void init() {
		for (int i=0; i<gpLeaderboards.length; i++)
			gpLeaderboards[i] = null;
		
		sprFull = new TextureRegion(128, 128, 0, 0, 128, 128);
	}

	/**
	 * Cuts the textures into regions whose positions are pixel offsets inside each image, so
	 * moving art in a PNG means updating the matching numbers here.
	 */
	public static void load(GLGame game) {
		float fx, fy, fw, fh;
		
		block = new Texture(game, "domino.png");
		world = new Texture(game, "world.png");
		
		// Domino regions 0 to 29 lie on a grid five cells wide and six high, with 200x100 cells on
		// a 202-pixel step from (2,2). For example, index 7 is column 2, row 1, giving
		// x=2+2*202=406 and y=2+1*102=104.
		sprBlock[0] = new TextureRegion(block, 2, 2, 200, 100);
		sprBlock[1] = new TextureRegion(block, 204, 2, 200, 100);
		sprBlock[2] = new TextureRegion(block, 406, 2, 200, 100);
		sprBlock[3] = new TextureRegion(block, 608, 2, 200, 100);
		sprBlock[4] = new TextureRegion(block, 810, 2, 200, 100);
		
		sprBlock[5] = new TextureRegion(block, 2, 104, 200, 100);
		sprBlock[6] = new TextureRegion(block, 204, 104, 200, 100);
		sprBlock[7] = new TextureRegion(block, 406, 104, 200, 100);
		sprBlock[8] = new TextureRegion(block, 608, 104, 200, 100);
		sprBlock[9] = new TextureRegion(block, 810, 104, 200, 100);				
		
		sprBlock[10] = new TextureRegion(block, 2, 206, 200, 100);
		sprBlock[11] = new TextureRegion(block, 204, 206, 200, 100);
		sprBlock[12] = new TextureRegion(block, 406, 206, 200, 100);
		sprBlock[13] = new TextureRegion(block, 608, 206, 200, 100);
		sprBlock[14] = new TextureRegion(block, 810, 206, 200, 100);
		
		sprBlock[15] = new TextureRegion(block, 2, 308, 200, 100);
		sprBlock[16] = new TextureRegion(block, 204, 308, 200, 100);
		sprBlock[17] = new TextureRegion(block, 406, 308, 200, 100);
		sprBlock[18] = new TextureRegion(block, 608, 308, 200, 100);
		sprBlock[19] = new TextureRegion(block, 810, 308, 200, 100);				

		sprBlock[20] = new TextureRegion(block, 2, 410, 200, 100);
		sprBlock[21] = new TextureRegion(block, 204, 410, 200, 100);
		sprBlock[22] = new TextureRegion(block, 406, 410, 200, 100);
		sprBlock[23] = new TextureRegion(block, 608, 410, 200, 100);
		sprBlock[24] = new TextureRegion(block, 810, 410, 200, 100);				

		sprBlock[25] = new TextureRegion(block, 2, 512, 200, 100);
		sprBlock[26] = new TextureRegion(block, 204, 512, 200, 100);
		sprBlock[27] = new TextureRegion(block, 406, 512, 200, 100);
		sprBlock[28] = new TextureRegion(block, 608, 512, 200, 100);
		sprBlock[29] = new TextureRegion(block, 810, 512, 200, 100);				

		// Indices 30 and 31 lie on a seventh row, with 30 in the second column and 31 in the
		// first.
		sprBlock[30] = new TextureRegion(block, 204, 614, 200, 100);
		sprBlock[31] = new TextureRegion(block, 2, 614, 200, 100);

		// Regions 32 to 38 are the 95-pixel left parts of cells already cut above: 32 starts where
		// 27 does, 33 where 25 does, 34 at 22, 35 at 18, 36 at 13, 37 at 10 and 38 at 0.
		sprBlock[32] = new TextureRegion(block, 406, 512, 95, 100);
		sprBlock[33] = new TextureRegion(block, 2, 512, 95, 100);
		sprBlock[34] = new TextureRegion(block, 406, 410, 95, 100);
		sprBlock[35] = new TextureRegion(block, 608, 308, 95, 100);
		sprBlock[36] = new TextureRegion(block, 608, 206, 95, 100);
		sprBlock[37] = new TextureRegion(block, 2, 206, 95, 100);
		sprBlock[38] = new TextureRegion(block, 2, 2, 95, 100);

		sprBlock[39] = new TextureRegion(block, 810, 614, 200, 100);

		texUI = new Texture(game, "ui.png");
		// fx, fy and fw are a shared base for four strips of one width that sit at fixed offsets
		// above and below fy. With fy=563, sprCoverUI starts at y=603, sprUI[1] at 579, sprUI[2]
		// at 551 and sprUI[3] at 504.
		fx = 524;
		fy = 563;
		fw = 498;
		fh = 18;
		sprCoverUI = new TextureRegion(texUI, fx, fy+40, fw, fh); 
		sprUI[0]  = new TextureRegion(texUI, 335, 301, 72, 361);
		sprUI[1]  = new TextureRegion(texUI, fx, fy+16, fw, 41);
		sprUI[2]  = new TextureRegion(texUI, fx, fy-12, fw, 2);
		sprUI[3]  = new TextureRegion(texUI, fx, fy-59, fw, 41);
		sprUI[4]  = new TextureRegion(texUI, 669, 389, 334, 114);
		sprUI[5]  = new TextureRegion(texUI, 669, 273, 334, 114);
		sprUI[6]  = new TextureRegion(texUI, 584, 45, 436, 160);
		sprUI[7]  = new TextureRegion(texUI, 673, 14, 198, 27);
		sprUI[8]  = new TextureRegion(texUI, 617, 4, 8, 18);
		sprUI[9]  = new TextureRegion(texUI, 557, 909, 466, 112);
		sprUI[10] = new TextureRegion(texUI, 492, 409, 84, 84);
		sprUI[11] = new TextureRegion(texUI, 584, 409, 84, 84);
		sprUI[12] = new TextureRegion(texUI, 456, 288, 96, 98);
		sprUI[13] = new TextureRegion(texUI, 425, 400, 62, 64);
		sprUI[14] = new TextureRegion(texUI, 368, 300, 54, 722);
		sprUI[15] = new TextureRegion(texUI, 317, 328, 50, 694);
		sprUI[16] = new TextureRegion(texUI, 152, 682, 160, 338);
		sprUI[17] = new TextureRegion(texUI, 479, 149, 82, 47);
		sprUI[18] = new TextureRegion(texUI, 90, 772, 62, 58);
		sprUI[19] = new TextureRegion(texUI, 90, 704, 62, 68);
		sprUI[20] = new TextureRegion(texUI, 227, 149, 88, 88);
		sprUI[21] = new TextureRegion(texUI, 227, 238, 88, 88);
		sprUI[22] = new TextureRegion(texUI, 227, 324, 88, 88);
		sprUI[23] = new TextureRegion(texUI, 227, 412, 88, 88);
		sprUI[24] = new TextureRegion(texUI, 227, 502, 88, 88);
		sprUI[25] = new TextureRegion(texUI, 227, 593, 88, 88);
		sprUI[26] = new TextureRegion(texUI, 555, 275, 114, 118);
		sprUI[27] = new TextureRegion(texUI, 423, 832, 160, 68);
		sprUI[28] = new TextureRegion(texUI, 423, 670, 160, 68);
		sprUI[29] = new TextureRegion(texUI, 502, 669, 68, 68);
		sprUI[30] = new TextureRegion(texUI, 583, 734, 440, 66);
		sprUI[31] = new TextureRegion(texUI, 583, 666, 440, 66);
		sprUI[32] = new TextureRegion(texUI, 453, 289, 97, 99);
		sprUI[33] = new TextureRegion(texUI, 88, 606, 76, 26);
		sprUI[34] = new TextureRegion(texUI, 495, 206, 264, 62);
		sprUI[35] = new TextureRegion(texUI, 759, 206, 264, 62);
		sprUI[36] = new TextureRegion(texUI, 87, 672, 64, 30);
		sprUI[37] = new TextureRegion(texUI, 428, 741, 88, 88);
		sprUI[38] = new TextureRegion(texUI, 320, 950, 88, 68);
		sprUI[39] = new TextureRegion(texUI, 434, 902, 114, 118);
		sprUI[40] = new TextureRegion(texUI, 87, 958, 64, 64);
		sprUI[41] = new TextureRegion(texUI, 88, 774, 60, 64);
		sprUI[42] = new TextureRegion(texUI, 88, 842, 60, 64);
		sprUI[43] = new TextureRegion(texUI, 428, 535, 88, 40);
		sprUI[44] = new TextureRegion(texUI, 428, 578, 88, 40);
		sprUI[45] = new TextureRegion(texUI, 167, 560, 50, 44);
		sprUI[46] = new TextureRegion(texUI, 434, 300, 18, 68);
		sprUI[47] = new TextureRegion(texUI, 567, 2, 36, 22);
		sprUI[48] = new TextureRegion(texUI, 935, 817, 76, 74);
		sprUI[49] = new TextureRegion(texUI, 169, 254, 36, 36);
		sprUI[50] = new TextureRegion(texUI, 317, 198, 88, 88);
		sprUI[51] = new TextureRegion(texUI, 407, 198, 88, 88);
		sprUI[52] = new TextureRegion(texUI, 760, 207, 262, 60);
		sprUI[53] = new TextureRegion(texUI, 120, 140, 452, 7);
		sprUI[54] = new TextureRegion(texUI, 52, 22, 17, 34);
		sprUI[55] = new TextureRegion(texUI, 129, 153, 96, 32);
		sprUI[56] = new TextureRegion(texUI, 327, 149, 147, 43);
		sprUI[57] = new TextureRegion(texUI, 69, 154, 155, 45);
		sprUI[58] = new TextureRegion(texUI, 426, 831, 138, 70);
		sprUI[59] = new TextureRegion(texUI, 47, 154, 20, 30);
		sprUI[60] = new TextureRegion(texUI, 2, 3, 49, 66);
		sprUI[61] = new TextureRegion(texUI, 2, 84, 46, 68);
		sprUI[62] = new TextureRegion(texUI, 10, 158, 26, 56);
		sprUI[63] = new TextureRegion(texUI, 115, 252, 30, 30);
		sprUI[64] = new TextureRegion(texUI, 88, 332, 77, 74);
		sprUI[65] = new TextureRegion(texUI, 167, 295, 58, 58);
		sprUI[66] = new TextureRegion(texUI, 167, 355, 58, 58);
		sprUI[67] = new TextureRegion(texUI, 167, 535, 58, 58);
		sprUI[68] = new TextureRegion(texUI, 914, 17, 19, 22);
		sprUI[69] = new TextureRegion(texUI, 85, 285, 32, 44);
		sprUI[70] = new TextureRegion(texUI, 48, 285, 32, 44);
		sprUI[71] = new TextureRegion(texUI, 1, 285, 44, 44);
		sprUI[72] = new TextureRegion(texUI, 2, 332, 84, 84);
		sprUI[73] = new TextureRegion(texUI, 34, 221, 30, 54);
		sprUI[74] = new TextureRegion(texUI, 3, 219, 28, 28);
		sprUI[75] = new TextureRegion(texUI, 605, 14, 10, 10);
		sprUI[76] = new TextureRegion(texUI, 815, 7, 10, 10);
		sprUI[77] = new TextureRegion(texUI, 6, 421, 114, 50);
		sprUI[78] = new TextureRegion(texUI, 6, 474, 152, 48);
		sprUI[79] = new TextureRegion(texUI, 6, 525, 156, 42);
		sprUI[80] = new TextureRegion(texUI, 6, 568, 156, 36);
		sprUI[81] = new TextureRegion(texUI, 1, 898, 148, 45);
		sprUI[82] = new TextureRegion(texUI, 1, 848, 148, 45);
		sprUI[83] = new TextureRegion(texUI, 601, 833, 64, 62);
		sprUI[84] = new TextureRegion(texUI, 671, 833, 64, 62);
		sprUI[85] = new TextureRegion(texUI, 740, 833, 64, 62);
		sprUI[86] = new TextureRegion(texUI, 897, 18, 4, 17);
		sprUI[87] = new TextureRegion(texUI, 814, 814, 75, 27);
		sprUI[88] = new TextureRegion(texUI, 814, 842, 106, 27);
		sprUI[89] = new TextureRegion(texUI, 814, 870, 75, 27);

		// These 2x2 regions replace the ones preload cut from the logo texture, so after load the
		// plain white and black patches come from texUI.
		sprWhite = new TextureRegion(texUI, 610, 16, 2, 2);
		sprBlack = new TextureRegion(texUI, 610, 4, 2, 2);
		texBoard = new Texture(game, "board.png");
		// Board regions are cut one by one with no grid; entries 16 and 20 use the same rectangle.
		sprBoard[0] = new TextureRegion(texBoard, 325, 404, 608, 540);
		sprBoard[1] = new TextureRegion(texBoard, 0, 614, 322, 402);
		sprBoard[2] = new TextureRegion(texBoard, 1, 909, 320, 106);
		sprBoard[3] = new TextureRegion(texBoard, 714, 2, 66, 174);
		sprBoard[4] = new TextureRegion(texBoard, 2, 2, 200, 100);
		sprBoard[5] = new TextureRegion(texBoard, 204, 2, 200, 100);
		sprBoard[6] = new TextureRegion(texBoard, 406, 2, 300, 100);
		sprBoard[7] = new TextureRegion(texBoard, 810, 2, 100, 200);
		sprBoard[8] = new TextureRegion(texBoard, 912, 2, 100, 300);
		sprBoard[9] = new TextureRegion(texBoard, 7, 547, 135, 60);
		sprBoard[10] = new TextureRegion(texBoard, 153, 547, 135, 60);
		sprBoard[11] = new TextureRegion(texBoard, 16, 486, 44, 42);
		sprBoard[12] = new TextureRegion(texBoard, 76, 472, 70, 68);
		sprBoard[13] = new TextureRegion(texBoard, 149, 472, 70, 68);
		sprBoard[14] = new TextureRegion(texBoard, 3, 384, 85, 85);
		sprBoard[15] = new TextureRegion(texBoard, 91, 384, 85, 85);
		sprBoard[16] = new TextureRegion(texBoard, 3, 167, 224, 214);
		sprBoard[17] = new TextureRegion(texBoard, 179, 384, 85, 85);
		sprBoard[18] = new TextureRegion(texBoard, 267, 384, 85, 85);
		sprBoard[19] = new TextureRegion(texBoard, 267, 296, 85, 85);
		sprBoard[20] = new TextureRegion(texBoard, 3, 167, 224, 214);
		sprBoard[21] = new TextureRegion(texBoard, 325, 946, 608, 34);
		sprBoard[22] = new TextureRegion(texBoard, 325, 983, 608, 34);
		sprBoard[23] = new TextureRegion(texBoard, 4, 290, 98, 184);
		sprBoard[24] = new TextureRegion(texBoard, 104, 376, 98, 98);
		sprBoard[25] = new TextureRegion(texBoard, 204, 376, 98, 98);

		sprBoard[26] = new TextureRegion(texBoard, 104, 298, 325, 76);
		sprBoard[27] = new TextureRegion(texBoard, 84, 475, 64, 64);
		sprBoard[28] = new TextureRegion(texBoard, 155, 475, 64, 64);
		sprBoard[29] = new TextureRegion(texBoard, 935, 815, 36, 200);
		sprBoard[30] = new TextureRegion(texBoard, 676, 303, 96, 98);
		sprBoard[31] = new TextureRegion(texBoard, 935, 783, 28, 30);
		sprBoard[32] = new TextureRegion(texBoard, 578, 303, 96, 98);
		sprBoard[33] = new TextureRegion(texBoard, 104, 220, 240, 76); 
		sprBoard[34] = new TextureRegion(texBoard, 10, 544, 174, 64); 
		sprBoard[35] = new TextureRegion(texBoard, 346, 166, 210, 130); 

		int i;
		// World cells lie on a grid 20 columns wide, with 48x36 cells on a 50-by-38 pixel step
		// from (2,2). For example, i=45 gives x=5*50+2=252 and y=2*38+2=78. The 237 cells cover
		// rows 0 to 11, and the last row holds 17 cells.
		for (i=0; i<237; i++)
			g_sprWorld[i] = new TextureRegion(world, (i%20)*50+2, (i/20)*38+2, 48, 36);
		// Emoticons form a 3x3 grid of 132-pixel squares on a 140-pixel step from (600,600). For
		// example, i=4 sits at (740,740).
		for (i=0; i<9; i++)
			sprEmoticon[i] = new TextureRegion(world, (i%3)*140+600, (i/3)*140+600, 132, 132);
		sprPopup = new TextureRegion(world, 250, 600, 343, 82);
		
		sounds[0] = game.getAudio().newSound("click.ogg");
		sounds[1] = game.getAudio().newSound("connectPlayer.ogg");
		sounds[2] = game.getAudio().newSound("flip.ogg");
		sounds[3] = game.getAudio().newSound("tick.ogg");
		sounds[4] = game.getAudio().newSound("fanfare.ogg");
		sounds[5] = game.getAudio().newSound("lose.ogg");
		sounds[6] = game.getAudio().newSound("popup.ogg");
		sounds[7] = game.getAudio().newSound("clear.ogg");
		sounds[8] = game.getAudio().newSound("meClear.ogg");
		sounds[9] = game.getAudio().newSound("oppClear.ogg");
		sounds[10] = game.getAudio().newSound("drop.ogg");
		sounds[11] = game.getAudio().newSound("move.ogg");
		sounds[12] = game.getAudio().newSound("dominoes.ogg");
		sounds[13] = game.getAudio().newSound("pass.ogg");
		sounds[14] = game.getAudio().newSound("pickpoint.ogg");
		
		// newMusic's result is null-checked before use. The music loops at half volume, and it
		// starts only when the saved settings have not turned music off.
		music = game.getAudio().newMusic("bebopblues.ogg");
		if (music != null) {
			music.setLooping(true);
			music.setVolume(0.5f);
			if (!GameActivity.mSaveGame.musicDisabled)
				music.play();
		}
	}

	/**
	 * Plays at full volume, with the same checks as the two-argument form.
	 */
	public static void playSound(int sound) {
		playSound(sound, 1.0f);
	}	

	/**
	 * Does nothing for a slot outside 0 to 14, when the saved settings turn sound off, or when the
	 * slot is still null because load has not run. Any other call forwards the volume to
	 * Sound.play.
	 */
	public static void playSound(int sound, float volume) {
		if (sound < 0 || sound >= sounds.length)
			return;
		if (GameActivity.mSaveGame.soundDisabled)
			return;
		if (sounds[sound] != null)
			sounds[sound].play(volume);
	}

	
	/**
	 * Opens only the logo texture, so a loading screen can draw before load opens the larger
	 * textures. It points sprWhite at sprLoadingWhite until load replaces both sprWhite and
	 * sprBlack.
	 */
	public static void preload(GLGame game) {
		logo = new Texture(game, "logo.png");
		sprLoadingWhite = new TextureRegion(logo, 307, 937, 2, 2);
		sprWhite = sprLoadingWhite;
		sprBlack = new TextureRegion(logo, 307, 922, 2, 2);
		sprSUD = new TextureRegion(logo, 12, 775, 286, 170);
		// Slot 0 holds a wide banner region. The icons that follow fill slots 1 to 24, and slot 25
		// is not filled here.
		sprAppIcons[0] = new TextureRegion(logo, 10, 950, 302, 72);
		// app icons laid out in rows of 13, stored from index 1
		for (int i=0; i<24; i++)
			sprAppIcons[i+1] = new TextureRegion(logo, (i%13)*78+6, (i/13)*78+6, 72, 72);
	}
	
	/**
	 * Asks each texture created so far to reload itself. The null checks let this run after
	 * preload alone, when only logo exists. The regions keep their Texture references, so they
	 * need not be rebuilt.
	 */
	public static void reload() {
			if (texBoard != null)
				texBoard.reload();
			if (texUI != null)
				texUI.reload();
			if (world != null)
				world.reload();
			if (block != null)
				block.reload();
			if (logo != null)
				logo.reload();
			
			// Restarts the music under the same rule as load: only if it was created and the saved
			// settings allow music.
			if (music!= null && !GameActivity.mSaveGame.musicDisabled)
				music.play();
	}
	
	/**
	 * The player's own rank entry, which stays null until assigned.
	 */
	public static PlayerRank gpMyRank;
	/**
	 * Has a fixed 100 entries, which init resets to null and other code fills.
	 */
	public static final PlayerRank[] gpLeaderboards = new PlayerRank[100];
}
