/*
 * Builds OpenGL graphics items for the board squares, committed board tiles and a seven-slot tray
 * from a Game, and turns touch gestures into board panning, zooming and tile drag-and-drop. The
 * renderer calls onSurfaceChanged, which works out view-dependent sizes and, the first time only,
 * runs start() to build every item and then loads the textures start queued. Each rack tile item
 * sits in one of three places: a slot of mTrayTileItems, the pending list of tiles placed this
 * turn, or mFreeTileItem while being dragged. onDown picks a tile up, onScroll drags it or pans
 * the board, and onSingleTapUp drops it on the tray or board. After each change, GameListener is
 * told which of play, swap, pass, clear and shuffle are possible.
 */
package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import junit.framework.Assert;

/**
 * A GameEngine is responsible for instantiating and initializing the required
 * textures and graphics items for a game and handle user interaction with the
 * graphics items. It connects the high level Game with the low level rendering
 * layer to support interactive animated rendering.
 */
public class GameEngine implements SurfaceListener {

	/**
	 * Receives blank-letter requests, the start notice and move-possibility updates; the notify
	 * methods skip it while null.
	 */
	private GameListener mListener;
	
	private BoardGLRenderer mRenderer;

	/**
	 * One eighth of the view width; only read through getTileSizeOnBoard.
	 */
	private float mTileSizeOnBoard;

	/**
	 * Set at the end of start(). Until then the gesture handlers return at once and setGame only
	 * stores references.
	 */
	private boolean mStarted = false;

	private float mViewWidth;

	private float mViewHeight;

	private Game mGame;

	private Board mBoard;

	/**
	 * The tile being dragged, from its pick-up in handleOnDown until onSingleTapUp or
	 * returnFreeTile drops it. While non-null, onScroll moves this tile instead of panning the
	 * board.
	 */
	private TileGraphicsItem mFreeTileItem;

	/**
	 * Parent of every square and board tile item; its scale gives the zoom level and its position
	 * gives the pan.
	 */
	private GraphicsItem mBoardItem;

	private GraphicsItem mTrayItem;

	private float mTileSizeOnTray;

	/**
	 * Indexed by tray slot, with null marking an empty slot; PLAYER_TILE_COUNT long.
	 */
	private TileGraphicsItem[] mTrayTileItems;

	private Rack mRack;

	/**
	 * Committed tiles, as opposed to the pending tiles of the current turn.
	 */
	private ArrayList<TileGraphicsItem> mBoardTileItems;

	private SquareTexture mNormalSquareTexture;

	private SquareTexture mCenterSquareTexture;

	private SquareTexture mDoubleLetterSquareTexture;

	private SquareTexture mTripleLetterSquareTexture;

	private SquareTexture mDoubleWordSquareTexture;

	private SquareTexture mTripleWordSquareTexture;

	/**
	 * View width over 480, used as the zoomed-in board scale; a 480 px wide view gives 1.0.
	 */
	private float mViewScale;

	/**
	 * The board area is the view minus the tray strip at the bottom, in view coordinates with y
	 * growing upward. For an 800 px tall view and an 80 px tray, the height is 720 and the centre
	 * y is 0.5 * (800 + 80) = 440.
	 */
	private float mBoardAreaHeight;

	private float mBoardAreaWidth;

	private float mBoardAreaCenterX;

	private float mBoardAreaCenterY;

	/**
	 * Pixel side of the zoomed-in board, BOARD_SIZE * mViewScale; moveBoardTo clamps panning with
	 * it.
	 */
	private float mBoardSizeScaled;

	private float mTileScaleOnTray;

	/**
	 * Tiles dropped on the board this turn but not committed; getMove and getBoardState read them,
	 * and boardContainsTileAt treats their squares as occupied.
	 */
	private ArrayList<TileGraphicsItem> mPendingTileItems;

	private ResourceTextureLoader mResourceTextureLoader;

	private GeneratedTextureLoader mGeneratedTextureLoader;

	/**
	 * Letter textures with the point value; mBlankTileTextures holds the same letters without
	 * points, plus ' ' for a blank with no letter chosen.
	 */
	private Map<Character,TileTexture> mTileTextures;

	private Map<Character,TileTexture> mBlankTileTextures;

	/**
	 * Blank tile placed on the board whose letter is awaited from setBlankTileLetter.
	 */
	private TileGraphicsItem mBlankTileWaitingForLetter;

	/**
	 * Saved tray and pending layout that initializeTray tries to restore; may be null.
	 */
	private BoardState mInitialBoardState;
	
	private boolean mIsZoomedIn;

	/**
	 * Scale of a dragged tile, 1.33 times the tray tile scale.
	 */
	private float mTileScaleOnScreen;
	
	/**
	 * setGame runs while mStarted is false, so it only stores the game, board and rack. Textures
	 * are only queued on the loaders here and in start(); they reach GL in loadTextures.
	 * Registering as surface listener is what makes the renderer call onSurfaceChanged and so
	 * start().
	 */
	public GameEngine(Context context, Game game, BoardState boardState, boolean isZoomedIn) {
		mInitialBoardState = boardState;
		mIsZoomedIn = isZoomedIn;
		setGame(game);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		mResourceTextureLoader = new ResourceTextureLoader(context, options);
		mGeneratedTextureLoader = new GeneratedTextureLoader(context, options);
		mRenderer = new BoardGLRenderer();
		mRenderer.addSurfaceListener(this);
		mTileTextures = new HashMap<Character,TileTexture>();
		mBlankTileTextures = new HashMap<Character,TileTexture>();
		mTrayTileItems = new TileGraphicsItem[PLAYER_TILE_COUNT];
		mBoardTileItems = new ArrayList<TileGraphicsItem>();
		mPendingTileItems = new ArrayList<TileGraphicsItem>();
	}

	public void setListener(GameListener listener) {
		mListener = listener;
	}
	
	public GameListener getListener() {
		return mListener;
	}
	
	/**
	 * Needs the view sizes set by onSurfaceChanged. Textures are created and queued before any
	 * item uses them, and mBoardItem is scaled and placed before createBoard adds children to it.
	 */
	private void start() {
		GeneratedTexture trayTexture = new TrayTexture();
        mGeneratedTextureLoader.add(trayTexture);

        createSquareTextures();
        TileSet tileSet = mGame.getTileSet();
		createTileTextures(tileSet);
		
		// mBoardItem is never added to the renderer, so only its children are drawn; this
		// BOARD_SIZE square texture gives it its extent.
		Texture invisibleTexture = new Texture(0, 0, BOARD_SIZE, BOARD_SIZE);
		mBoardItem = new GraphicsItem(invisibleTexture);
		mTrayItem = new GraphicsItem(trayTexture);
		mRenderer.addGraphicsItem(mTrayItem, BoardGLRenderer.PRIORITY_NORMAL);

        mBoardAreaCenterX = 0.5f * mViewWidth;
        mBoardAreaCenterY = 0.5f * (mViewHeight + getTrayTextureHeight());
		mBoardAreaWidth = mViewWidth;
        mBoardAreaHeight = mViewHeight - getTrayTextureHeight();
		
		mBoardItem.x = mBoardAreaCenterX;
		mBoardItem.y = mBoardAreaCenterY;
		// Zoomed in at 480 px width the scale is 1.0, a 900 px board to pan over; zoomed out with
		// a 480 x 720 board area it is min(480, 720) / 900 = 0.533, so the whole board fits.
		mBoardItem.scaleX = mBoardItem.scaleY = mIsZoomedIn ? mViewScale : getZoomedOutBoardScale();
		mBoardItem.updateViewCoordinates(true);
		
		// The tray spans the full view width and sits at the bottom, with its scales set straight
		// to pixel sizes.
		mTrayItem.x = getTrayTextureX();
		mTrayItem.y = getTrayTextureY();
		mTrayItem.scaleX = mViewWidth;
		mTrayItem.scaleY = getTrayTextureHeight();
		mTrayItem.updateViewCoordinates(true);
		
		createBoard();
		createBoardTiles();
		initializeTray();

		mStarted = true;
		notifyOnUpdateMovePossibilites();
		notifyOnStarted();
	}

	private float getTrayTextureX() {
		return 0.5f * mViewWidth;
	}

	private float getTrayTextureY() {
		// Vertical centre of the tray strip, measured up from the bottom of the view, less one
		// pixel.
		return 0.5f * (mTileSizeOnTray + TrayTexture.PADDING) - 1.0f;
	}
	
	private float getTrayTextureHeight() {
		return mTileSizeOnTray + TrayTexture.PADDING;
	}
	
	/**
	 * Adds one square item per board cell as a child of mBoardItem, placed relative to the board
	 * centre. Rows count downward while view y grows upward, hence the flipped y term; on a board
	 * 15 wide, column 0 sits at (0 - 7) widths from the centre.
	 */
	private void createBoard() {
		int width = mBoard.getWidth();
		int height = mBoard.getHeight();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				Texture squareTexture = null;
				// Any other modifier id fails the assertion. The centre square gets its own texture
				// only when it has no modifier.
				switch (mBoard.getModifierIdentifier(x, y)) {
					case Modifier.MODIFIER_DOUBLE_LETTER:
						squareTexture = mDoubleLetterSquareTexture;
						break;
					case Modifier.MODIFIER_TRIPLE_LETTER:
						squareTexture = mTripleLetterSquareTexture;
						break;
					case Modifier.MODIFIER_DOUBLE_WORD:
						squareTexture = mDoubleWordSquareTexture;
						break;
					case Modifier.MODIFIER_TRIPLE_WORD:
						squareTexture = mTripleWordSquareTexture;
						break;
					case Modifier.MODIFIER_NONE:
						if (x == width / 2 && y == height / 2) {
							squareTexture = mCenterSquareTexture;
						} else {
							squareTexture = mNormalSquareTexture;
						}
						break;
					default:
						Assert.fail("Should never happen");
				}
				GraphicsItem squareItem = new GraphicsItem(squareTexture);
				mBoardItem.addChild(squareItem);
				squareItem.x = (x - mBoard.getWidth() / 2) * squareTexture.width;
				squareItem.y = (mBoard.getHeight() / 2 - y) * squareTexture.height;
				squareItem.scaleX = squareItem.scaleY = 1.0f;
				squareItem.updateViewCoordinates(true);
				mRenderer.addGraphicsItem(squareItem, BoardGLRenderer.PRIORITY_BACKGROUND);
			}
		}
	}

	/**
	 * Each texture is queued on the generated loader, which builds it when loadTextures runs.
	 */
	private void createSquareTextures() {
	    mNormalSquareTexture = new SquareTexture(SquareTexture.SquareType.SQUARE_NORMAL);
        mGeneratedTextureLoader.add(mNormalSquareTexture);
        mCenterSquareTexture = new SquareTexture(SquareTexture.SquareType.SQUARE_CENTER);
		mGeneratedTextureLoader.add(mCenterSquareTexture);
        mDoubleLetterSquareTexture = new SquareTexture(SquareTexture.SquareType.SQUARE_DOUBLE_LETTER);
        mGeneratedTextureLoader.add(mDoubleLetterSquareTexture);
        mTripleLetterSquareTexture = new SquareTexture(SquareTexture.SquareType.SQUARE_TRIPLE_LETTER);
        mGeneratedTextureLoader.add(mTripleLetterSquareTexture);
        mDoubleWordSquareTexture = new SquareTexture(SquareTexture.SquareType.SQUARE_DOUBLE_WORD);
        mGeneratedTextureLoader.add(mDoubleWordSquareTexture);
        mTripleWordSquareTexture = new SquareTexture(SquareTexture.SquareType.SQUARE_TRIPLE_WORD);
        mGeneratedTextureLoader.add(mTripleWordSquareTexture);
	}
	
	/**
	 * Creates items for the tiles the Board model already holds, as committed tiles.
	 */
	private void createBoardTiles() {
		for (int y = 0; y < mBoard.getHeight(); y++) {
			for (int x = 0; x < mBoard.getWidth(); x++) {
				Tile tile = mBoard.getTile(x, y);
				if (tile != null) {
					TileGraphicsItem tileItem = createTileItem(tile);
					moveBoardTileToBoard(tileItem, x, y);
				}
			}
		}
	}
	
	/**
	 * Places the item centred in tray slot pos, at (pos + 0.5) * mTileSizeOnTray: with 68.57 px
	 * slots, slot 2 centres at 171.4. It also drops the item from the pending list but leaves any
	 * slot it held before untouched, so callers null that slot themselves.
	 */
	private void moveTileToTray(TileGraphicsItem tileItem, int pos) {
		tileItem.removeFromParent();
		tileItem.x = (pos + 0.5f) * mTileSizeOnTray;
		tileItem.y = getTrayTextureY();
		tileItem.scaleX = tileItem.scaleY = mTileScaleOnTray;
		tileItem.updateViewCoordinates(true);
        tileItem.clearBlend();
		mRenderer.removeGraphicsItem(tileItem);
		// The item is removed from the renderer first, so it is not listed twice when it was
		// already on another layer. This layer sits above the tray's.
		mRenderer.addGraphicsItem(tileItem, BoardGLRenderer.PRIORITY_HIGHER);
		mTrayTileItems[pos] = tileItem;
		mPendingTileItems.remove(tileItem);
	}

    /**
     * Detaches the item from the board or tray, enlarges it and makes it translucent, and draws it
     * on the top layer so it shows above everything while dragged.
     */
    private void moveTileToScreen(TileGraphicsItem item, float x, float y) {
        mFreeTileItem = item;
        mFreeTileItem.removeFromParent();
        mFreeTileItem.scaleX = mFreeTileItem.scaleY = mTileScaleOnScreen;
        mFreeTileItem.setBlend(1.0f, 1.0f, 1.0f, TileGraphicsItem.SCREEN_ALPHA);
        mRenderer.removeGraphicsItem(mFreeTileItem);
        mRenderer.addGraphicsItem(mFreeTileItem, BoardGLRenderer.PRIORITY_HIGHEST);
        moveTileItemTo(mFreeTileItem, x, y);
        mPendingTileItems.remove(item);
    }
    
    /**
     * Places a committed tile on its square and tints it the same way recolorBoardTiles does.
     * Tiles of the last main word get the part-of-move colour if placed by that move, otherwise
     * the main-word colour, and tiles on modifier squares always get a lower alpha.
     */
    private void moveBoardTileToBoard(TileGraphicsItem tileItem, int column, int row) {
		mBoardItem.addChild(tileItem);
		tileItem.x = (column - mBoard.getWidth() / 2) * tileItem.texture.width;
		tileItem.y = (mBoard.getHeight() / 2 - row) * tileItem.texture.height;
		tileItem.scaleX = tileItem.scaleY = 1.0f;
		tileItem.updateViewCoordinates(true);
		tileItem.setColumn(column);
		tileItem.setRow(row);
        final MainWord mainWord = mGame.getLastMainWord();
        boolean hasModifier = mBoard.hasModififer(column, row);
        if (mainWord != null && mainWord.hasTileAt(column, row)) {
            boolean isPartOfMove = mainWord.isPartOfMoveAt(column, row);
            float r = isPartOfMove ? TileGraphicsItem.PART_OF_MOVE_RED : TileGraphicsItem.MAIN_WORD_RED;
            float g = isPartOfMove ? TileGraphicsItem.PART_OF_MOVE_GREEN : TileGraphicsItem.MAIN_WORD_GREEN;
            float b = isPartOfMove ? TileGraphicsItem.PART_OF_MOVE_BLUE : TileGraphicsItem.MAIN_WORD_BLUE;
            float a = hasModifier ? TileGraphicsItem.MODIFIER_ALPHA : 1.0f;
            tileItem.setBlend(r, g, b, a);
        } else {
            if (hasModifier) {
                tileItem.setBlend(1.0f, 1.0f, 1.0f, TileGraphicsItem.MODIFIER_ALPHA);
            } else {
                tileItem.clearBlend();
            }
        }
		mRenderer.addGraphicsItem(tileItem, BoardGLRenderer.PRIORITY_BACKGROUND);
		mBoardTileItems.add(tileItem);
	}
	
	/**
	 * Positions exactly as moveBoardTileToBoard does, but marks the tile as pending instead of
	 * committed.
	 */
	private void moveTileToBoard(TileGraphicsItem tileItem, int column, int row) {
		mBoardItem.addChild(tileItem);
		tileItem.x = (column - mBoard.getWidth() / 2) * tileItem.texture.width;
		tileItem.y = (mBoard.getHeight() / 2 - row) * tileItem.texture.height;
		tileItem.scaleX = tileItem.scaleY = 1.0f;
		tileItem.updateViewCoordinates(true);
		tileItem.setColumn(column);
		tileItem.setRow(row);
        // Pending tiles get a grey tint, more transparent on modifier squares.
        // resetPendingTiles restores the same values.
        float a = mBoard.hasModififer(column, row) ? TileGraphicsItem.MODIFIER_ALPHA : 1.0f;
        tileItem.setBlend(TileGraphicsItem.PENDING_R, TileGraphicsItem.PENDING_G, TileGraphicsItem.PENDING_B, a);
        mRenderer.removeGraphicsItem(tileItem);
		mRenderer.addGraphicsItem(tileItem, BoardGLRenderer.PRIORITY_BACKGROUND);
		mPendingTileItems.add(tileItem);
	}
	
	/**
	 * Shuffle tiles the on tray, make sure there are no holes between letters.
	 */
	public void shuffleTray() {
		// Collect letters and scramble them up
		ArrayList<TileGraphicsItem> tiles = new ArrayList<TileGraphicsItem>();
		// Empties every slot first, so the shuffled tiles refill slots from 0 and any gaps end up
		// at the right.
		for (int i = 0; i < mTrayTileItems.length; i++) {
			if (mTrayTileItems[i] != null) {
				tiles.add(mTrayTileItems[i]);
				mTrayTileItems[i] = null;
			}
		}
		Collections.shuffle(tiles);
		
		// Rearrange tile views
		for (int i = 0; i < tiles.size(); i++) {
			TileGraphicsItem tileItem = tiles.get(i);
			// Only x changes, because every slot shares the same y and scale.
			tileItem.x = (i + 0.5f) * mTileSizeOnTray;
			tileItem.updateViewCoordinates(true);
			mTrayTileItems[i] = tileItem;
		}
	}
	
	/**
	 * x and y are view coordinates with y growing upward.
	 */
	private void moveTileItemTo(TileGraphicsItem freeTile, float x, float y) {
		freeTile.x = x;
		freeTile.y = y;
		freeTile.updateViewCoordinates(true);
	}
	
	/**
	 * Makes two textures per tile-set letter, one showing the points and one without for blanks. A
	 * repeated letter replaces the earlier map entry.
	 */
	private void createTileTextures(TileSet tileSet) {
		final int count = tileSet.getCount();
		for (int i = 0; i < count; i++) {
			char letter = tileSet.getLetter(i);
			int points = tileSet.getPoints(i);
			TileTexture tileTexture = new TileTexture(letter + "", String.valueOf(points));
			TileTexture blankTileTexture = new TileTexture(letter + "", "");
			mTileTextures.put(letter, tileTexture);
			mBlankTileTextures.put(letter, blankTileTexture);
			mGeneratedTextureLoader.add(tileTexture);
			mGeneratedTextureLoader.add(blankTileTexture);
		}
		TileTexture spaceTexture = new TileTexture(" ", "");
		mBlankTileTextures.put(' ', spaceTexture);
		mGeneratedTextureLoader.add(spaceTexture);
	}
	
	/**
	 * Blank tiles use the pointless texture of their current letter.
	 */
	private TileGraphicsItem createTileItem(Tile tile) {
		char letter = tile.getLetter();
		TileTexture tileTexture = tile.isBlank() ?
				mBlankTileTextures.get(letter) :
				mTileTextures.get(letter);
		return new TileGraphicsItem(tileTexture, tile);
	}

	public BoardGLRenderer getRenderer() {
		return mRenderer;
	}
	
	/**
	 * Input y is in screen coordinates, which grow downward, so it is flipped to view coordinates.
	 * That flip is also why dx is negated for the board pan while dy is not.
	 */
	public synchronized void onScroll(float x, float y, float dx, float dy) {
		if (!mStarted) {
			return;
		}
		if (mFreeTileItem == null) {
			moveBoardBy(-dx, dy);
		} else {
			moveTileItemTo(mFreeTileItem, x, mViewHeight - y);
		}
	}

	/**
	 * Zooming is allowed even when the game is not running.
	 */
	public void onDoubleTap(float x, float y) {
		if (!mStarted) {
			return;
		}
		handleDoubleTap(x, mViewHeight - y);
	}

	/**
	 * Moves are checked before taking the lock; a tap on a tray or pending tile makes it the
	 * dragged tile.
	 */
	public void onDown(float x, float y) {
		if (!areMovesAllowed() || !mStarted) {
			return;
		}
		synchronized (this) {
			handleOnDown(x, mViewHeight - y);
		}
	}

	/**
	 * Drop order: the tray is tried first, then the board, and only when the board has no room
	 * does the tile go to the first free tray slot. A blank landing on the board asks the listener
	 * for its letter.
	 */
	public void onSingleTapUp(float x, float y) {
		if (!areMovesAllowed() || !mStarted) {
			return;
		}
		y = mViewHeight - y;
		synchronized (this) {
			if (mFreeTileItem != null) {
				boolean placedOnSomething = true;
				if (!placeTileOnTray(x, y, mFreeTileItem)) {
					if (placeTileOnBoard(x, y, mFreeTileItem)) {
						Tile tile = mFreeTileItem.getTile();
						if (tile.isBlank()) {
							requestLetterForBlank(mFreeTileItem);
						}
					} else {
						placedOnSomething = false;
					}
				}
				if (!placedOnSomething) {
					placeTileOnAvailableTraySlot(mFreeTileItem);
				}
				mFreeTileItem = null;
			}
		}
		notifyOnUpdateMovePossibilites();
	}

	/**
	 * The answer arrives later through setBlankTileLetter.
	 */
	private void requestLetterForBlank(TileGraphicsItem tileItem) {
		mBlankTileWaitingForLetter = tileItem;
		mListener.onRequestLetterForBlank();
	}

	/**
	 * Gives the waiting blank its letter and the matching pointless texture. Without a pending
	 * request it does nothing, and the field is cleared so a second call is ignored.
	 */
	public synchronized void setBlankTileLetter(char letter) {
		if (mBlankTileWaitingForLetter != null) {
			Tile tile = mBlankTileWaitingForLetter.getTile();
			tile.setLetter(letter);
			mBlankTileWaitingForLetter.texture = mBlankTileTextures.get(letter);
			mBlankTileWaitingForLetter = null;
		}
	}

	private void notifyOnUpdateMovePossibilites() {
		if (mListener != null) {
			// Play needs pending tiles and a local turn. Pass and swap need no pending tiles and a
			// local turn. Clear needs pending tiles and a running game, and shuffle needs no
			// pending tiles and a running game.
			final boolean hasPlacedTiles = !mPendingTileItems.isEmpty();
			final boolean movesAllowed = areMovesAllowed();
			final boolean canMove = mGame.canLocalPlayerMove();
			final boolean clearPossible = hasPlacedTiles && movesAllowed;
			final boolean shufflePossible = !hasPlacedTiles && movesAllowed;
			final boolean playPossible = hasPlacedTiles && canMove;
			final boolean passPossible = !hasPlacedTiles && canMove;
			final boolean swapPossible = !hasPlacedTiles && canMove;
			mListener.onUpdateMovePossibilites(playPossible, swapPossible, passPossible, clearPossible, shufflePossible);
		}
	}
	
	/**
	 * Called after tray and board has been initialized and rendering can begin.
	 */
	private void notifyOnStarted() {
		if (mListener != null) {
			mListener.onStarted();
		}
	}
	
	/**
	 * Uses the lowest empty slot. When all slots are full it returns false and leaves the item
	 * where it is.
	 */
	private boolean placeTileOnAvailableTraySlot(TileGraphicsItem tile) {
		boolean placedOnTray = false;
		for (int i = 0; i < mTrayTileItems.length; i++) {
			if (mTrayTileItems[i] == null) {
				moveTileToTray(tile, i);
				placedOnTray = true;
				break;
			}
		}
		return placedOnTray;
	}

	private boolean placeTileOnBoard(float x, float y, TileGraphicsItem dragging) {
		// x, y are screen coordinates
		float fpx = (x - mBoardItem.viewLeft) / mBoardItem.viewWidth * mBoard.getWidth();
		// Clamping means any drop point outside the board lands on the nearest edge square.
		int col = Math.max(0, (int) fpx);
		col = Math.min(mBoard.getWidth() - 1, col);
		float fpy = (mBoardItem.viewHeight - (y - mBoardItem.viewBottom)) / mBoardItem.viewHeight * mBoard.getHeight();
		int row = Math.max(0, (int) fpy);
		row = Math.min(mBoard.getHeight() - 1, row);
		int[] pos = new int[2];
		if (boardContainsTileAt(col, row)) {
			// Tries the neighbouring square nearest the drop point first, then any free square in
			// the surrounding 3 x 3 block; if both fail, the drop is refused.
			if (findNearestFreeBoardSquare(fpx, fpy, pos) || findFreeBoardSquare(col, row, pos)) {
				col = pos[0];
				row = pos[1];
			} else {
				return false;
			}
		}
		moveTileToBoard(dragging, col, row);
		return true;
	}

	private float frac(float val) {
		return val - (int) val;
	}
	
	/**
	 * Find nearest free square given some fractional board coordinates.
	 */
	private boolean findNearestFreeBoardSquare(float fpx, float fpy, int[] pos) {
		int col = (int) fpx;
		int row = (int) fpy;
		float xd = frac(fpx) - 0.5f;
		float yd = frac(fpy) - 0.5f;
		if (Math.abs(xd) > Math.abs(yd)) {
			col += xd > 0 ? 1 : -1;
		} else {
			row += yd > 0 ? 1 : -1;
		}
		if (col < 0 || col >= mBoard.getWidth() || row < 0 || row >= mBoard.getHeight()) {
			return false;
		}
		if (boardContainsTileAt(col, row)) {
			return false;
		}
		pos[0] = col;
		pos[1] = row;
		return true;
	}
	
	/**
	 * Scans the 3 x 3 block column by column and returns the first free square, skipping cells off
	 * the board.
	 */
	private boolean findFreeBoardSquare(int column, int row, int[] pos) {
		// Try to find a free square close to this location
		for (int x = column - 1; x <= column + 1; x++) {
			if (x < 0 || x >= mBoard.getWidth()) {
				continue;
			}
			for (int y = row - 1; y <= row + 1; y++) {
				if (y < 0 || y >= mBoard.getHeight()) {
					continue;
				}
				if (!boardContainsTileAt(x, y)) {
					pos[0] = x;
					pos[1] = y;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A square counts as taken if it holds either a committed tile or a pending one.
	 */
	private boolean boardContainsTileAt(int col, int row) {
		if (mBoard.hasTile(col, row)) {
			return true;
		}
		for (int i = 0; i < mPendingTileItems.size(); i++) {
			TileGraphicsItem tileItem = mPendingTileItems.get(i);
			if (tileItem.getColumn() == col && tileItem.getRow() == row) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts a drop that is horizontally within the tray and at or below its top edge, in view
	 * coordinates. An occupied slot is first cleared by shifting its neighbours.
	 */
	private boolean placeTileOnTray(float x, float y, TileGraphicsItem tile) {
		boolean placedOnTray = false;
		if (x < mTrayItem.viewLeft ||
				x > mTrayItem.viewLeft + mTrayItem.viewWidth ||
				y > mTrayItem.viewBottom + mTrayItem.viewHeight) {
			// Letter was not placed on tray
		} else {
			int trayPos = trayPosFromScreenX(x);
			makeRoomAtTrayPos(trayPos);
			moveTileToTray(tile, trayPos);
			placedOnTray = true;
		}
		return placedOnTray;
	}

	/**
	 * Frees slot trayPos by shifting tiles toward the nearest empty slot, looking left first. For
	 * [A,_,B,C,D,_,_] and trayPos 3, the empty slot 1 is found: B moves to 1 and C to 2, giving
	 * [A,B,C,_,D,_,_].
	 */
	private void makeRoomAtTrayPos(int trayPos) {
		if (mTrayTileItems[trayPos] == null) {
			return;
		}
		// First try to place the tile on earlier tray pos
		for (int i = trayPos - 1; i >= 0; i--) {
			if (mTrayTileItems[i] == null) {
				// Make room by shifting the tiles after i up to trayPos one step left
				for (int j = i; j < trayPos; j++) {
					moveTileToTray(mTrayTileItems[j + 1], j);
					// Mark the old slot as empty
					mTrayTileItems[j + 1] = null;
				}
				return;
			}
		}
		// Otherwise, look for later tray positions
		for (int i = trayPos + 1; i < PLAYER_TILE_COUNT; i++) {
			if (mTrayTileItems[i] == null) {
				// Make room by shifting the tiles from trayPos up to i one step right
				for (int j = i; j > trayPos; j--) {
					moveTileToTray(mTrayTileItems[j - 1], j);
					// Mark the old slot as empty
					mTrayTileItems[j - 1] = null;
				}
				return;
			}
		}
	}

	private int trayPosFromScreenX(float x) {
		// Assumes the tray begins at view x 0 and has equal slots of mTileSizeOnTray.
		return (int) (x / mTileSizeOnTray);
	}

	private float getZoomedOutBoardScale() {
		return Math.min(mBoardAreaWidth, mBoardAreaHeight) / BOARD_SIZE;
	}
	
	/**
	 * Zooming out recentres the board. Zooming in brings the tapped point to the area centre,
	 * relying on the board being centred while zoomed out. A tap 100 px right of centre at scale
	 * 0.533 is 187.5 board units, so at scale 1.0 the board shifts 187.5 px left; moveBoardTo then
	 * clamps it.
	 */
	private void handleDoubleTap(float x, float y) {
		if (mIsZoomedIn) {
			mIsZoomedIn = false;
			mBoardItem.scaleX = mBoardItem.scaleY = getZoomedOutBoardScale();
			moveBoardTo(mBoardAreaCenterX, mBoardAreaCenterY);
		} else {
			mIsZoomedIn = true;
			float dx = (x - mBoardAreaCenterX) / mBoardItem.scaleX * mViewScale;
			float dy = (y - mBoardAreaCenterY) / mBoardItem.scaleY * mViewScale;
			float tx = mBoardAreaCenterX - dx;
			float ty = mBoardAreaCenterY - dy;
			mBoardItem.scaleX = mBoardItem.scaleY = mViewScale;
			moveBoardTo(tx, ty);
		}
	}
	
	/**
	 * Tray tiles are checked before pending tiles. A blank picked up from the board loses its
	 * letter so it is asked for again when placed.
	 */
	private void handleOnDown(float x, float y) {
		int len = mTrayTileItems.length;
		for (int i = 0; i < len; i++) {
			TileGraphicsItem tileItem = mTrayTileItems[i];
			if (tileItem != null && tileItem.containsViewPosition(x, y)) {
				mTrayTileItems[i] = null;
				moveTileToScreen(tileItem, x, y);
				break;
			}
		}
		len = mPendingTileItems.size();
		for (int i = 0; i < len; i++) {
			TileGraphicsItem tileItem = mPendingTileItems.get(i);
			if (tileItem.containsViewPosition(x, y)) {
				mPendingTileItems.remove(tileItem);
				moveTileToScreen(tileItem, x, y);
				maybeClearBlankTileItem(tileItem);
				break;
			}
		}
	}

	/**
	 * Clear the letter of a blank tile.
	 */
	private void maybeClearBlankTileItem(TileGraphicsItem tileItem) {
		// Resets the letter to ' ' and shows the blank texture for ' '.
		Tile tile = tileItem.getTile();
		if (tile.isBlank()) {
			tile.setLetter(' ');
			tileItem.texture = mBlankTileTextures.get(' ');
		}
	}
	
	/**
	 * Move board by dx, dy pixels
	 */
	private void moveBoardBy(float dx, float dy) {
		moveBoardTo(mBoardItem.x + dx, mBoardItem.y + dy);
	}
	
	/**
	 * Move board to given coordinates, ensure that it does not go outside the
	 * viewport area and reserve space for the tray.
	 */
	private void moveBoardTo(float x, float y) {
		// Update with new position
		mBoardItem.x = x;
		mBoardItem.y = y;
		
		if (mIsZoomedIn) {
			// Prevent scrolling outside the edge of the viewport
			mBoardItem.x = Math.min(mBoardItem.x, mBoardAreaCenterX + (mBoardSizeScaled - mBoardAreaWidth) * 0.5f);
			mBoardItem.x = Math.max(mBoardItem.x, mBoardAreaCenterX - (mBoardSizeScaled - mBoardAreaWidth) * 0.5f);
			mBoardItem.y = Math.min(mBoardItem.y, mBoardAreaCenterY + (mBoardSizeScaled - mBoardAreaHeight) * 0.5f);
			mBoardItem.y = Math.max(mBoardItem.y, mBoardAreaCenterY - (mBoardSizeScaled - mBoardAreaHeight) * 0.5f);
		} else {
			mBoardItem.x = mBoardAreaCenterX;
			mBoardItem.y = mBoardAreaCenterY;
		}

		mBoardItem.updateViewCoordinates(true);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// At 480 px width: tray slots are 68.57 px, tray scale 68.57 / 60 = 1.143, dragged scale
		// 1.52, and mViewScale 1.0.
		mViewWidth = width;
		mViewHeight = height;
		mTileSizeOnBoard = mViewWidth / 8.0f;
		mTileSizeOnTray = mViewWidth / PLAYER_TILE_COUNT;
		mTileScaleOnTray = mTileSizeOnTray / 60.0f;
		mTileScaleOnScreen = mTileScaleOnTray * 1.33f;
		mViewScale = mViewWidth / 480.0f;
		mBoardSizeScaled = BOARD_SIZE * mViewScale;
		// start() must run before loadTextures because start() is what queues the textures.
		if (!mStarted) {
			start();
			loadTextures(gl);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl) {
		loadTextures(gl);
	}

	private void loadTextures(GL10 gl) {
		mResourceTextureLoader.loadTextures(gl);
		mGeneratedTextureLoader.loadTextures(gl);		
	}

	/**
	 * Returns each pending tile to the lowest free tray slot and resets blank letters.
	 */
	public void clearPendingTiles() {
		while (!mPendingTileItems.isEmpty()) {
			TileGraphicsItem tile = mPendingTileItems.remove(0);
			placeTileOnAvailableTraySlot(tile);
			maybeClearBlankTileItem(tile);
		}
		notifyOnUpdateMovePossibilites();
	}

	private boolean areMovesAllowed() {
		return mGame.isRunning();
	}

	/**
	 * Lists pending tiles with their squares and Tile objects; the lock keeps the list from
	 * changing during the copy.
	 */
	public synchronized Move getMove() {
		Move move = new Move();
		for (int i = 0; i < mPendingTileItems.size(); i++) {
			TileGraphicsItem tileItem = mPendingTileItems.get(i);
			int x = tileItem.getColumn();
			int y = tileItem.getRow();
			move.addTile(x, y, tileItem.getTile());
		}
		return move;
	}

	/**
	 * Pending tiles become committed. The tray is rebuilt from mRack, so the rack should already
	 * hold the new tiles when this runs.
	 */
	public void completeMove() {
		mBoardTileItems.addAll(mPendingTileItems);
		mPendingTileItems.clear();
		recolorBoardTiles();
		clearTray();
		createTray();
		notifyOnUpdateMovePossibilites();
	}

	/**
	 * Rebuilds the tray from mRack after a swap; the board is unchanged.
	 */
	public void completeSwap() {
		clearTray();
		createTray();
		notifyOnUpdateMovePossibilites();
	}

	public void completeResign() {
		recolorBoardTiles();
		notifyOnUpdateMovePossibilites();
	}

	public void completePass() {
		recolorBoardTiles();
		notifyOnUpdateMovePossibilites();
	}

	/**
	 * Applies the same tint rules as moveBoardTileToBoard to every committed tile, so highlights
	 * follow the new last main word.
	 */
	private void recolorBoardTiles() {
		// Highlight tiles of the last main word
        for (TileGraphicsItem tileItem : mBoardTileItems) {
            final int column = tileItem.getColumn();
            final int row = tileItem.getRow();
            final MainWord mainWord = mGame.getLastMainWord();
            boolean hasModifier = mBoard.hasModififer(column, row);
            if (mainWord != null && mainWord.hasTileAt(column, row)) {
                boolean isPartOfMove = mainWord.isPartOfMoveAt(column, row);
                float r = isPartOfMove ? TileGraphicsItem.PART_OF_MOVE_RED : TileGraphicsItem.MAIN_WORD_RED;
                float g = isPartOfMove ? TileGraphicsItem.PART_OF_MOVE_GREEN : TileGraphicsItem.MAIN_WORD_GREEN;
                float b = isPartOfMove ? TileGraphicsItem.PART_OF_MOVE_BLUE : TileGraphicsItem.MAIN_WORD_BLUE;
                float a = hasModifier ? TileGraphicsItem.MODIFIER_ALPHA : 1.0f;
                tileItem.setBlend(r, g, b, a);
            } else {
                if (hasModifier) {
                    tileItem.setBlend(1.0f, 1.0f, 1.0f, TileGraphicsItem.MODIFIER_ALPHA);
                } else {
                    tileItem.clearBlend();
                }
            }
        }
	}
	
	/**
	 * Restores a saved layout only while the game runs; otherwise, or if the saved state does not
	 * match, the tray follows rack order. Any runtime exception deletes the saved state for this
	 * game before rethrowing.
	 */
	private void initializeTray() {
		if (mInitialBoardState == null || !mGame.isRunning()) {
			createTray();
			return;
		}

		boolean succeeded;
		try {
			succeeded = recreateBoardState();
		} catch (RuntimeException e) {
			WordFeudApplication.getInstance().getSettings().deleteBoardState(mGame.getId());
			throw e;
		}
		if (!succeeded) {
			createTray();
		}	
	}
	
	/**
	 * Slot index equals rack index, so null rack entries leave gaps in the tray.
	 */
	private void createTray() {
		for (int i = 0; i < mRack.getTileCount(); i++) {
			Tile tile = mRack.get(i);
			if (tile == null) {
				continue;
			}
			TileGraphicsItem tileItem = createTileItem(tile);
			moveTileToTray(tileItem, i);
		}
	}

	/**
	 * Checks the saved layout before building anything, so a failure leaves no partial state.
	 * Saved board tiles must sit on empty squares, and saved board and rack tiles together must
	 * match the rack's tiles exactly, each match used once.
	 */
	private boolean recreateBoardState() {
		List<Tile> tilePool = mRack.getAll();
		
		// Remove all tiles on board
		for (int i = 0; i < mInitialBoardState.getBoardTileCount(); i++) {
			BoardState.BoardTile boardTile = mInitialBoardState.getBoardTile(i);
			if (mBoard.hasTile(boardTile.x, boardTile.y)) {
				return false;
			}
			// List.remove takes out one equal tile, so duplicate letters must appear as often in
			// the saved state as in the rack.
			if (!tilePool.remove(boardTile.tile)) {
				return false;
			}
		}
		
		// Remove all tiles from rack
		for (int i = 0; i < PLAYER_TILE_COUNT; i++) {
			Tile tile = mInitialBoardState.getRackTile(i);
			if (tile != null && !tilePool.remove(tile)) {
				return false;
			}
		}
		
		// Check that these were all tiles in the pool
		if (!tilePool.isEmpty()) {
			return false;
		}
		
		// Create tiles on board
		for (int i = 0; i < mInitialBoardState.getBoardTileCount(); i++) {
			BoardState.BoardTile boardTile = mInitialBoardState.getBoardTile(i);
			TileGraphicsItem tileItem = createTileItem(boardTile.tile);
			moveTileToBoard(tileItem, boardTile.x, boardTile.y);
		}
		
		// Create tiles in rack
		for (int i = 0; i < PLAYER_TILE_COUNT; i++) {
			Tile tile = mInitialBoardState.getRackTile(i);
			if (tile == null) {
				continue;
			}
			TileGraphicsItem tileItem = createTileItem(tile);
			moveTileToTray(tileItem, i);
		}
		return true;
	}

	/**
	 * Removes tray items from the board item, the renderer and their slots.
	 */
	private void clearTray() {
		for (int i = 0; i < mTrayTileItems.length; i++) {
			TileGraphicsItem tileItem = mTrayTileItems[i];
			if (tileItem == null) {
				continue;
			}
			tileItem.removeFromParent();
			mRenderer.removeGraphicsItem(tileItem);
			mTrayTileItems[i] = null;
		}
	}

	/**
	 * Removes pending items from the end of the list, from both their parent and the renderer.
	 */
	private void clearPendingTileItems() {
		while (!mPendingTileItems.isEmpty()) {
			int pos = mPendingTileItems.size() - 1;
			TileGraphicsItem tileItem = mPendingTileItems.get(pos);
			if (tileItem != null) {
				tileItem.removeFromParent();
				mRenderer.removeGraphicsItem(tileItem);
				mPendingTileItems.remove(pos);
			}
		}
	}

	/**
	 * Detaches and unregisters every committed tile item.
	 */
	private void clearBoard() {
		while (!mBoardTileItems.isEmpty()) {
			TileGraphicsItem tileItem = mBoardTileItems.remove(0);
			tileItem.removeFromParent();
			mRenderer.removeGraphicsItem(tileItem);
		}
	}

	public float getTileSizeOnBoard() {
		return mTileSizeOnBoard;
	}

	/**
	 * After start, committed tiles are rebuilt from the new board. The existing tray, dragged and
	 * pending items are rebound to equal Tile objects in the new rack so their places survive; the
	 * dragged tile is rebound first, then tray tiles, then pending ones. Pending tiles whose
	 * square is now taken go back to the tray, and the tray is rebuilt from the rack when that
	 * fails or rack tiles stay unmatched.
	 */
	public void setGame(Game game) {
		mGame = game;
		mBoard = mGame.getBoard();
		mRack  = game.getLocalPlayer().getRack();
		if (mStarted) {
			clearBoard();
			createBoardTiles();
			
			// Try to persist tray tile locations
			List<Tile> pool = mRack.getAll();
			
			// First, try to move the item we are currently dragging
			if (mFreeTileItem != null) {
				// indexOf matches by equals; each match is removed from the pool so it is never
				// claimed twice.
				int pos = pool.indexOf(mFreeTileItem.getTile());
				if (pos != -1) {
					mFreeTileItem.setTile(pool.get(pos));
					pool.remove(pos);
				}
			}
			
			// Now, try to move tiles on the tray
			for (int i = 0; i < mTrayTileItems.length; i++) {
				TileGraphicsItem tileItem = mTrayTileItems[i];
				if (tileItem == null) {
					continue;
				}
				Tile tile = tileItem.getTile();
				int pos = pool.indexOf(tile);
				if (pos == -1) {
					// Later tray items are not rebound; rack tiles left unmatched lead to the
					// rebuild below.
					break;
				}
				tileItem.setTile(pool.get(pos));
				pool.remove(pos);
			}
			
			// Now, try to move pending tiles
			for (int i = 0; i < mPendingTileItems.size(); i++) {
				TileGraphicsItem tileItem = mPendingTileItems.get(i);
				Tile tile = tileItem.getTile();
				int pos = pool.indexOf(tile);
				if (pos == -1) {
					break;
				}
				// Copies the current letter onto the new Tile so a placed blank keeps its chosen
				// letter.
				pool.get(pos).setLetter(tile.getLetter());
				tileItem.setTile(pool.get(pos));
				pool.remove(pos);
			}
			
			// Now, ensure that all pending tiles are still valid
			for (int i = 0; i < mPendingTileItems.size(); i++) {
				TileGraphicsItem tileItem = mPendingTileItems.get(i);
				// Only pending tiles on squares the new board now fills are moved back to the
				// tray.
				if (!mBoard.hasTile(tileItem.getColumn(), tileItem.getRow())) {
					continue;
				}
				if (!placeTileOnAvailableTraySlot(tileItem)) {
					// Fall back to re-creating tray (and destroy pending tiles)
					clearTray();
					clearPendingTileItems();
					createTray();
				} else {
					// It left mPendingTileItems, so the next pending tile is now at i.
					i--;
				}
			}
			
			// Tile pool must always be empty
			if (!pool.isEmpty()) {
				// Hard fallback to re-creating tray (and destroy pending tiles)
				clearTray();
				clearPendingTileItems();
				createTray();				
			}
			notifyOnUpdateMovePossibilites();
		}
	}

	public boolean isZoomedIn() {
		return mIsZoomedIn;
	}

	public synchronized BoardState getBoardState() {
		// Snapshot of tray slots and pending squares for initializeTray to restore later; a tile
		// being dragged is in neither and is not recorded.
		BoardState boardState = new BoardState();
		for (int i = 0; i < PLAYER_TILE_COUNT; i++) {
			TileGraphicsItem tileItem = mTrayTileItems[i];
			if (tileItem != null) {
				boardState.setRackTile(i, tileItem.getTile());
			}
		}
		for (int i = 0; i < mPendingTileItems.size(); i++) {
			TileGraphicsItem tileItem = mPendingTileItems.get(i);
			boardState.addBoardTile(tileItem.getColumn(), tileItem.getRow(), tileItem.getTile());
		}
		return boardState;
	}

	public synchronized void animatePendingTiles(long time) {
		// This is a triangle wave with a 1000 ms period. A phase of 0 gives 1.0, 250 gives 0.7, 500
		// gives 0.4, and 1000 gives 1.0 again.
		float phase = time % 1000L;
		float lowWeight, highWeight;
		// The two weights sum to 1 at every phase, so the colour runs from the HIGH values at
		// phase 0 to the LOW values at phase 500 and back. At phase 750, for example, each channel
		// is the mean of its LOW and HIGH.
		if (phase < 500.0f) {
			lowWeight = phase / 500.0f;
			highWeight = (500.0f - phase) / 500.0f;
		} else {
			lowWeight = (500.0f - (phase - 500.0f)) / 500.0f;
			highWeight = (phase - 500.0f) / 500.0f;
		}
		float r = TileGraphicsItem.PENDING_R_LOW * lowWeight + TileGraphicsItem.PENDING_R_HIGH * highWeight;
		float g = TileGraphicsItem.PENDING_G_LOW * lowWeight + TileGraphicsItem.PENDING_G_HIGH * highWeight;
		float b = TileGraphicsItem.PENDING_B_LOW * lowWeight + TileGraphicsItem.PENDING_B_HIGH * highWeight;
		for (int i = 0; i < mPendingTileItems.size(); i++) {
		    TileGraphicsItem tileItem = mPendingTileItems.get(i);
			// Alpha still depends on the square, as in moveTileToBoard.
			float a = mBoard.hasModififer(tileItem.getColumn(), tileItem.getRow()) ? TileGraphicsItem.MODIFIER_ALPHA : 1.0f;
			tileItem.setBlend(r, g, b, a);
		}
	}

	/**
	 * Puts back the steady pending tint that animatePendingTiles overrides.
	 */
	public synchronized void resetPendingTiles() {
		for (int i = 0; i < mPendingTileItems.size(); i++) {
		    TileGraphicsItem tileItem = mPendingTileItems.get(i);
			float a = mBoard.hasModififer(tileItem.getColumn(), tileItem.getRow()) ? TileGraphicsItem.MODIFIER_ALPHA : 1.0f;
			tileItem.setBlend(TileGraphicsItem.PENDING_R, TileGraphicsItem.PENDING_G, TileGraphicsItem.PENDING_B, a);
		}
	}

	/**
	 * Return the dragged tile to a free tray slot.
	 */
	public synchronized void returnFreeTile() {
		if (mFreeTileItem != null) {
			placeTileOnAvailableTraySlot(mFreeTileItem);
			mFreeTileItem = null;
		}
	}
	
	/**
	 * Tray slot count; each slot is the view width divided by this.
	 */
	public static final int PLAYER_TILE_COUNT = 7;
	
	/**
	 * Unscaled side of the board item in board units; it is 900 * mViewScale pixels when zoomed
	 * in.
	 */
	public static final int BOARD_SIZE = 900;

	private static final String TAG = "Game";
	
	public interface GameListener {
		public void onRequestLetterForBlank();
		public void onStarted();
		/**
		 * Arguments follow the order play, swap, pass, clear, shuffle, as computed in
		 * notifyOnUpdateMovePossibilites.
		 */
		public void onUpdateMovePossibilites(boolean play, boolean swap, boolean pass, boolean clear, boolean shuffle);
	}
}
