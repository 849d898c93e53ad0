/*
 * Runs the screen for one game: it takes a game id from the launching intent, looks the game up in
 * the word feud service, and builds an OpenGL board view driven by a GameEngine seeded with any
 * board state saved in settings. Touches pass through a GestureDetector to the surface view, and
 * each one asks for a render. Play, pass, swap, resign, rematch and add-friend requests go to the
 * service, usually behind a progress dialog. Results come back through the listener inner classes,
 * which post view work to mHandler and queue engine changes on the GL thread. onResume registers
 * the service listeners and onPause clears them and saves the board state.
 */
package com.ixnetor.wordfeud.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoardActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, GameEngine.GameListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = "BoardActivity";
	
	/**
	 * Dialog ids built by this activity in onCreateDialog; any other id is passed on to
	 * mDialogHandler.
	 */
	private static final int DIALOG_SELECT_BLANK_TILE = 1;
	private static final int DIALOG_SWAP_TILES = 2;
	private static final int DIALOG_INVITE_RECEIVED = 3;
		
	private static final String BUNDLE_RECEIVED_INVITATION = "received_invitation";
	
	/**
	 * Time after the last onResume before the keep-screen-on flag is cleared, in milliseconds
	 * (90,000).
	 */
	private static final long DIM_SCREEN_DELAY = 90 * 1000; // 90 sec
	/**
	 * Delay between animation frames in milliseconds, roughly 30 frames per second.
	 */
	private static final long PENDING_TILES_FRAME_INTERVAL = 33; // 33 ms
	/**
	 * Total run time of the pending-tiles animation in milliseconds; at 33 ms per frame that is
	 * about 83 frames, though postDelayed makes the real count approximate.
	 */
	private static final long PENDING_TILES_ANIMATION_LENGTH = 2740;
	
	/**
	 * The zoom hint toast stops appearing once the count kept in settings reaches this value.
	 */
	private static final int MAX_HINT_SHOWN_COUNT = 3;
	/**
	 * Letter buttons per row in the blank-tile dialog; for example, 26 letters would give 6 rows,
	 * the last holding a single button.
	 */
	private static final int BUTTONS_PER_ROW = 5;
	
	/**
	 * Background alpha of a swap toggle button: fully opaque when checked, about half transparent
	 * when unchecked.
	 */
	private static final int SELECTED_TILE_BUTTON_ALPHA = 255;
	private static final int DESELECTED_TILE_BUTTON_ALPHA = 127;

	/**
	 * Created in onCreate, so posted runnables run on the thread that created the activity; all
	 * listener callbacks use it before touching views.
	 */
	private Handler mHandler;
	
	private DialogHandler mDialogHandler;
	/**
	 * Most recently scheduled dim runnable; kept so the next schedule can cancel it.
	 */
	private DimScreenRunnable mDimScreenRunnable;
	private GestureDetector mGestureDetector;	
	
	private BoardGLSurfaceView mSurfaceView;
	private BoardGLRenderer mRenderer;
	private GameEngine mGameEngine;
	
	/**
	 * Replaced by GameUpdateListener when the service reports a newer copy of the same game id.
	 */
	private Game mGame;
	/**
	 * Read by createInvitationReceivedDialog, so it is saved in the instance state to survive the
	 * dialog being rebuilt after recreation.
	 */
	private Invitation mReceivedInvitation;
	
	/**
	 * Held as fields so onResume can register the same listener objects each time.
	 */
	private final MoveListener mMoveListener = new MoveListener();
	private final ConnectionListener mConnectionListener = new ConnectionListener();
	private final ProtocolListener mProtocolListener = new ProtocolListener();
	private final GameUpdateListener mGameUpdateListener = new GameUpdateListener();
	private final LoginListener mLoginListener = new LoginListener();
	private final ChatListener mChatListener = new ChatListener();
	private final MyInviteListener mInviteListener = new MyInviteListener();
	
	/**
	 * Posted with a delay by requestRender to ask for a second frame after the immediate one.
	 */
	private Runnable mRenderRunnable = new Runnable() {
		public void run() {
			mSurfaceView.requestRender();
		}					
	};
	
	/**
	 * Checks the move against the current board before contacting the service, so a bad placement
	 * is reported locally with no request sent. The error listeners are installed before the call
	 * so connection and protocol failures are reported on this screen.
	 */
	private final View.OnClickListener mOnPlayClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Move move = mGameEngine.getMove();
			if (move.isLegal(mGame.getBoard())) {
				mDialogHandler.showProgressDialog(false);
				setConnectionAndProtocolListeners();
				getWordFeudService().move(mGame.getId(), move);
			} else {
				mDialogHandler.showOk(R.string.could_not_make_move, R.string.invalid_tile_placement, false);
			}
		}
	};
	
	/**
	 * Asks for confirmation first; only the positive button sends the pass.
	 */
	private final View.OnClickListener mOnPassClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Any button other than the positive one just closes the dialog.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {										
					if (which == DialogInterface.BUTTON_POSITIVE) {
						mDialogHandler.showProgressDialog(false);
						setConnectionAndProtocolListeners();
						getWordFeudService().pass(mGame.getId());								
					}
				}				
			};
			
			mDialogHandler.show(null, getString(R.string.confirm_pass), getString(R.string.yes), getString(R.string.no), null, false, listener);
		}			
	};
	
	/**
	 * The engine change runs through queueEvent, on the GL render thread, so it is applied between
	 * frames; the render request follows so the cleared tray is drawn.
	 */
	private final View.OnClickListener mOnClearClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mSurfaceView.queueEvent(new Runnable() {
				public void run() {
					mGameEngine.clearPendingTiles();
				}				
			});
			requestRender();
		}			
	};
	
	/**
	 * Same pattern as clear: the shuffle is queued on the GL thread, then a render is requested.
	 */
	private final View.OnClickListener mOnShuffleClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mSurfaceView.queueEvent(new Runnable() {
				public void run() {
					mGameEngine.shuffleTray();
				}				
			});
			requestRender();
		}			
	};			

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        mHandler = new Handler();
        mDialogHandler = new DialogHandler(this, mHandler);
        
        Intent intent = getIntent();
        // Without a game id there is nothing to show, so the activity closes before any view is
        // built.
        if (!intent.hasExtra(EXTRA_GAME_ID)) {    
        	finish();
        	return;
        }
        
        // The -1 default is never returned here because the extra's presence was checked just
        // above.
        long gameId = intent.getLongExtra(EXTRA_GAME_ID, -1);
        mGame = getWordFeudService().getGame(gameId);
        // Unknown games and games flagged as summaries close the screen.
        if (mGame == null || mGame.isSummary()) {
            finish();
            return;
        }
        
        setContentView(R.layout.board);
        
    	// This activity implements OnDoubleTapListener as well, so this constructor also routes
    	// double taps to onDoubleTap.
    	mGestureDetector = new GestureDetector(this);    	
    
    	WordFeudSettings settings = getWordFeudSettings();
    	
    	mSurfaceView = new BoardGLSurfaceView(this);
    	
    	// The saved state may be null; it is passed to the engine as is, and the check below
    	// handles the null case.
    	BoardState boardState = settings.getBoardState(gameId, mGame.getTileSet());
		mGameEngine = new GameEngine(this, mGame, boardState, settings.startZoomedIn());
    	mGameEngine.setListener(this);
    	
    	// Only when the restored state holds tiles on the board does the pending-tiles animation
    	// play.
    	if (boardState != null && boardState.getBoardTileCount() > 0) {    	
			PendingTilesAnimation animation = new PendingTilesAnimation(PENDING_TILES_FRAME_INTERVAL, PENDING_TILES_ANIMATION_LENGTH);
			animation.start();
    	}
    	
    	mSurfaceView.setGameEngine(mGameEngine);
    	mSurfaceView.setRenderer(mGameEngine.getRenderer());
    	// Frames are drawn only on requestRender, which is why nearly every input and callback
    	// path here asks for a render.
    	mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    	// Height 0 with weight 1 lets the board take the vertical space left over by the other
    	// views in the layout.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
    	mSurfaceView.setLayoutParams(params);
    	
    	LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout);
    	// Index 1 places the board after the first child of the layout.
    	layout.addView(mSurfaceView, 1);
        
        updateTexts();  
        
        setupButtonListeners();
        // Sets the starting button state from the game before the engine reports its move
        // possibilities.
        maybeDisableButtons();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Brings back the invitation saved in onSaveInstanceState, or null if none was saved.
		mReceivedInvitation = savedInstanceState.getParcelable(BUNDLE_RECEIVED_INVITATION);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mReceivedInvitation != null) {
			outState.putParcelable(BUNDLE_RECEIVED_INVITATION, mReceivedInvitation);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;	
		switch (id) {
		case DIALOG_SELECT_BLANK_TILE:
			dialog = createSelectBlankTileDialog();
			break;
		case DIALOG_SWAP_TILES:
			dialog = createSwapTilesDialog();
			break;
		case DIALOG_INVITE_RECEIVED:
			dialog = createInvitationReceivedDialog();
			break;
		// Ids not handled here are expected to belong to the shared dialog helper.
		default:
			dialog = mDialogHandler.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * Called before each service request so its connection and protocol errors reach this
	 * activity; onPause removes them again.
	 */
	private void setConnectionAndProtocolListeners() {
		getWordFeudService().setConnectionListener(mConnectionListener);
		getWordFeudService().setProtocolListener(mProtocolListener);
	}
	
	/**
	 * Builds a grid of letter buttons for a blank tile. The dialog cannot be cancelled, so the
	 * user has to pick a letter; each button's tag carries its letter, and a click dismisses the
	 * dialog and hands the letter to the engine.
	 */
	private Dialog createSelectBlankTileDialog() {
		final Dialog dialog = new Dialog(this);
		final TableLayout layout = new TableLayout(this);
		layout.setPadding(8, 8, 8, 8);
		
		// Create the buttons
		TableRow row = null;
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				char letter = (Character) v.getTag();
				dialog.dismiss();
				mGameEngine.setBlankTileLetter(letter);
				requestRender();
			}
		};
		
		char[] letters = mGame.getTileSet().getLetters();
		// Sorted so the buttons appear in alphabetical order.
		Arrays.sort(letters);
		
		for (int i = 0; i < letters.length; i++) {
			// Starts a new table row every BUTTONS_PER_ROW letters; row is never null when used
			// because index 0 always creates one.
			if (i % BUTTONS_PER_ROW == 0) {
				row = new TableRow(this);
				layout.addView(row);
			}
			char letter = letters[i];
			Button button = new Button(this);
			button.setTag(letter);
			button.setText("  " + letter + "  ");
			button.setOnClickListener(listener);
			row.addView(button);
		}
				
		dialog.setContentView(layout);
		dialog.setTitle(R.string.choose_blank_letter);
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Builds one toggle button per rack tile; checking a button adds its tile to selectedTiles and
	 * unchecking removes it. The swap button removes this dialog before showing it, so it is
	 * rebuilt each time with an empty selection and the current rack.
	 */
	private Dialog createSwapTilesDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setPadding(4, 4, 4, 4);
		
		final ArrayList<Tile> selectedTiles = new ArrayList<Tile>();
		
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Tile tile = (Tile) buttonView.getTag(); 
				int alpha;
				if (isChecked) {
					alpha = SELECTED_TILE_BUTTON_ALPHA;
					selectedTiles.add(tile);
				} else {
					alpha = DESELECTED_TILE_BUTTON_ALPHA;
					// Removes the first entry equal to the tile, undoing the add made when the
					// button was checked.
					selectedTiles.remove(tile);
				}
				buttonView.getBackground().setAlpha(alpha);
			}
		};		
		
		Rack rack = mGame.getLocalPlayer().getRack();
		for (int i = 0; i < rack.getTileCount(); i++) {
			Tile tile = rack.get(i);			
			// The tile image is drawn at 60x60 and then scaled to the board tile size clamped to
			// 24..70; for example, a board size of 18 gives 24, 90 gives 70 and 40 stays 40.
			final int bitmapSize = 60;
			int viewSize = Math.max(24, (int) mGameEngine.getTileSizeOnBoard());
			viewSize = Math.min(viewSize, 70);
			String tileLetter = "" + tile.getLetter();
			// Blank tiles get an empty points label.
			Bitmap bmp = TileTexture.generate(this, tileLetter, tile.isBlank() ? "" : String.valueOf(tile.getPoints()), bitmapSize, bitmapSize, false);
			bmp = Bitmap.createScaledBitmap(bmp, viewSize, viewSize, true);
			final ToggleButton button = new ToggleButton(this);			
			final BitmapDrawable drawable = BitmapDrawableFactory.create(this, bmp);
			drawable.setAlpha(DESELECTED_TILE_BUTTON_ALPHA);
			button.setTag(tile);
			button.setBackgroundDrawable(drawable);
			button.setPadding(-5, 0, -5, 0);
			// All toggle texts are empty so only the tile image shows on the button.
			button.setTextOff("");
			button.setTextOn("");
			button.setText("");
			button.setMinimumHeight(viewSize);			
			button.setMinimumWidth(viewSize);
			button.setMinHeight(viewSize);			
		    button.setMaxHeight(viewSize);
		    button.setMinWidth(viewSize);
		    button.setMaxWidth(viewSize);
			button.setOnCheckedChangeListener(listener);
			layout.addView(button);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		 
		builder.setView(layout);
		builder.setMessage(R.string.select_tiles_to_swap);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				// Pressing OK with nothing selected sends nothing and simply closes the dialog.
				if (!selectedTiles.isEmpty()) {
					Tile[] tilesToSwap = new Tile[selectedTiles.size()];
					tilesToSwap = selectedTiles.toArray(tilesToSwap);
					setConnectionAndProtocolListeners();
					getWordFeudService().swap(mGame.getId(), tilesToSwap);
					mDialogHandler.showProgressDialog(false);
				}
			}
		});
		
		return builder.create();
	}
	
	/**
	 * Shows the invitation held in mReceivedInvitation with accept and decline buttons. It cannot
	 * be cancelled, so the user must answer; the id is copied into a final local for use inside
	 * the button callbacks.
	 */
	private Dialog createInvitationReceivedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String inviter = mReceivedInvitation.getInviter();
		String ruleset = RuleSet.getRuleSetName(this, mReceivedInvitation.getRuleset());
		String boardType = StringUtils.capitalize(mReceivedInvitation.getBoardType());
		String message = getString(R.string.invite_received_message, inviter, ruleset, boardType);
		final long inviteId = mReceivedInvitation.getId();
		builder.setMessage(message);
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				setConnectionAndProtocolListeners();
				getWordFeudService().acceptInvitation(inviteId);
			}
		});
		builder.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				setConnectionAndProtocolListeners();
				getWordFeudService().rejectInvitation(inviteId);				
			}
		});
		builder.setCancelable(false);		
		return builder.create();
	}
	
	/**
	 * Fills the header for players 0 and 1. The player who is identical to the current player gets
	 * a bold name and the highlight background, and the other has its background removed. Also
	 * shows the bag count and the game's status message.
	 */
	private void updateTexts() {
		Player p1, p2;
		
		int playersTurnColor = getResources().getColor(R.color.medium_dark_header_bg);
		boolean isP1Turn;
		boolean isP2Turn;
		Typeface typeface;
		
		p1 = mGame.getPlayer(0);		
		TextView p1Name = (TextView) findViewById(R.id.Player1TextView);			
		// Compares references, so the current player must be the same object the game returns for
		// index 0 or 1.
		isP1Turn = (mGame.getCurrentPlayer() == p1); 
		typeface = isP1Turn ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
		p1Name.setTypeface(typeface);
		p1Name.setText(p1.getUsername());		
		
		TextView p1Score = (TextView) findViewById(R.id.Player1ScoreTextView);		
		p1Score.setText(String.valueOf(p1.getScore()));
		
		LinearLayout p1Layout = (LinearLayout) findViewById(R.id.Player1Layout);
		if (isP1Turn) {
			p1Layout.setBackgroundColor(playersTurnColor);
		} else {
			p1Layout.setBackgroundDrawable(null);
		}
		
		p2 = mGame.getPlayer(1);
		TextView p2Name = (TextView) findViewById(R.id.Player2TextView);	
		isP2Turn = (mGame.getCurrentPlayer() == p2);
		typeface = isP2Turn ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
		p2Name.setTypeface(typeface);
		p2Name.setText(p2.getUsername());
		
		TextView p2Score = (TextView) findViewById(R.id.Player2ScoreTextView);			
		p2Score.setText(String.valueOf(p2.getScore()));	
		
		LinearLayout p2Layout = (LinearLayout) findViewById(R.id.Player2Layout);
		if (isP2Turn) {
			p2Layout.setBackgroundColor(playersTurnColor);
		} else {
			p2Layout.setBackgroundDrawable(null);
		}
					
		TextView bagCountText = (TextView) findViewById(R.id.BagCountTextView);
		bagCountText.setText(String.valueOf(mGame.getBagCount()));
		
		TextView message = (TextView) findViewById(R.id.MessageTextView);
		message.setText(mGame.getStatusMessage(this));
	}	
	
	private void setupButtonListeners() {
		Button swapButton = (Button) findViewById(R.id.SwapButton);
		swapButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// Removing the dialog first makes onCreateDialog rebuild it from the current rack
				// instead of reusing the old one.
				removeDialog(DIALOG_SWAP_TILES);
				showDialog(DIALOG_SWAP_TILES);
			}
		});		
	}	
	
	@Override
    public void onPause() {
    	super.onPause();  
    	
    	mSurfaceView.onPause();
    	
    	WordFeudService service = getWordFeudService();
    	service.stop();
		service.setMoveListener(null);
		service.setConnectionListener(null);
		service.setProtocolListener(null);
		service.setGameUpdateListener(null);
		service.setLoginListener(null);
		service.setChatListener(null);
		service.setInviteListener(null);
        
		if (mGame != null && mGameEngine != null) {
	    	// A tile still held by the engine is returned before the state is captured, and the
	    	// state is then stored in settings under this game's id so the next onCreate can
	    	// restore it.
	    	mGameEngine.returnFreeTile();
	    	
			getWordFeudSettings().setBoardState(mGame.getId(), mGameEngine.getBoardState());
		}
		
    	TileTexture.clearTileCache();    	
    }
	
	@Override
	public void onResume() {
		// Listeners are registered before service.start() so early callbacks are not missed.
		super.onResume();
		
		mSurfaceView.onResume();				
    	
    	WordFeudService service = getWordFeudService();
    	service.setMoveListener(mMoveListener);    
    	service.setGameUpdateListener(mGameUpdateListener);
    	service.setLoginListener(mLoginListener);
    	service.setChatListener(mChatListener);
    	service.setInviteListener(mInviteListener);
    	service.start();
    	
    	// Closes any progress dialog left open from before the pause, since results sent while
    	// paused had no listener.
    	mDialogHandler.dismissProgressDialog();
		
		mGameEngine.returnFreeTile();
		
		requestRender();
		mSurfaceView.setKeepScreenOn(true);
		
		// Keeps the screen on, then schedules the flag to be cleared after DIM_SCREEN_DELAY.
		scheduleDimScreenRunnable();
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.board_menu, menu);
		return true;
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		MenuItem resignItem = menu.findItem(R.id.MenuResign);
		resignItem.setEnabled(mGame.isRunning());
		
		MenuItem rematchItem = menu.findItem(R.id.MenuRematch);
		rematchItem.setVisible(!mGame.isRunning());
		
		return true;
	}	
    
    @Override
	public boolean onTouchEvent(MotionEvent me) {
    	boolean handled = mGestureDetector.onTouchEvent(me);
    	
		if (me.getAction() == MotionEvent.ACTION_UP) {
    		mSurfaceView.onSingleTapUp(me);
    	}
		
		// Short pause before requesting a render
		try { Thread.sleep(20); } catch (InterruptedException e) { e.printStackTrace(); }
		requestRender();
									
		return handled;
    }
    
    /**
     * Resigning is offered only on the local player's turn; otherwise an explanation dialog is
     * shown.
     */
    private void showResignDialog() {
    	if (mGame.isLocalPlayersTurn()) {
    		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {				
    			public void onClick(DialogInterface dialog, int which) {										
    				if (which == DialogInterface.BUTTON_POSITIVE) {
    					mDialogHandler.showProgressDialog(false);
    					setConnectionAndProtocolListeners();
    					getWordFeudService().resign(mGame.getId());
    				}
    			}				
    		};    		
    		mDialogHandler.show(null, getString(R.string.confirm_resign), getString(R.string.ok), getString(R.string.cancel), null, false, listener);    		
    	} else {    		
    		mDialogHandler.showOk(R.string.oops, R.string.resign_not_allowed, false);
    	}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.MenuSettings:
			launchSettingsActivity();
			result = true;
			break;		
		case R.id.MenuHelp:			
			launchHelp();
			result = true;
			break;		
		case R.id.MenuResign:
			showResignDialog();
			result = true;
			break;	
		case R.id.MenuChat:
			launchChat(mGame.getId());
			result = true;
			break;	
		case R.id.MenuAddFriend:
			mDialogHandler.showProgressDialog(false);
	    	// Results come back through mCreateRelationshipCallback, whose onCreated handler
	    	// dismisses this progress dialog.
	    	getWordFeudService().createRelationship(mGame.getRemotePlayer().getId(), Relationship.RELATION_FRIEND, mCreateRelationshipCallback);			    
			result = true;
			break;	
		case R.id.MenuRematch:
			// Sends the invitation and then falls through, so the result is whatever the
			// superclass returns for this item.
			inviteOpponent();
			// No break here, intentionally
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Each gesture handler forwards to the surface view and then asks for a render, since the
	 * board only redraws on request.
	 */
	public boolean onDown(MotionEvent e) {
		boolean result = mSurfaceView.onDown(e);
		requestRender();
        return result;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean result = mSurfaceView.onScroll(e1, e2, distanceX, distanceY);
		requestRender();
        return result;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		boolean result = mSurfaceView.onSingleTapUp(e);
		requestRender();
        return result;
	}
		
	public boolean onDoubleTap(MotionEvent e) {				
		boolean result = mSurfaceView.onDoubleTap(e);
		requestRender();
        return result;
	}	
	
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	
	/**
	 * On SDK versions below 2.0 the framework does not call onBackPressed, so a first
	 * (non-repeated) back key press calls it here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Needed before Android 2.0
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        onBackPressed();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		if (mGameEngine != null) {
			getWordFeudSettings().setStartZoomedIn(mGameEngine.isZoomedIn());
		}
		finish();
	}
	
	/**
	 * Called by the engine; the button changes are posted through mHandler. The first button shows
	 * Pass whenever a pass is possible and Play otherwise, and it is enabled if either is
	 * possible. For example, play=false and pass=true gives an enabled Pass button with the pass
	 * listener.
	 */
	public void onUpdateMovePossibilites(final boolean playPossible, final boolean swapPossible, 
			final boolean passPossible, final boolean clearPossible, final boolean shufflePossible) {
	
		mHandler.post(new Runnable() {
			public void run() {
				Button button = (Button) findViewById(R.id.PlayPassButton);
				button.setEnabled(playPossible || passPossible);
				if (passPossible) {
					button.setText("Pass");
					button.setOnClickListener(mOnPassClickListener);
				} else {
					button.setText("Play");
					// When neither play nor pass is possible, the button reads Play and is
					// disabled, and its previous listener is left in place.
					if (playPossible) {
						button.setOnClickListener(mOnPlayClickListener);
					}
				}

				button = (Button) findViewById(R.id.ClearButton);
				button.setEnabled(clearPossible || shufflePossible);
				// Clear takes priority over Shuffle; with neither possible, the button is disabled
				// and keeps its label and listener.
				if (clearPossible) {
					button.setText("Clear");
					button.setOnClickListener(mOnClearClickListener);
				} else if (shufflePossible) {
					button.setText("Shuffle");
					button.setOnClickListener(mOnShuffleClickListener);
				}

				button = (Button) findViewById(R.id.SwapButton);
				button.setEnabled(swapPossible);
			}
		});			
	}
	
	/**
	 * Starting state only: play/pass and swap are disabled when the local player cannot move, and
	 * clear is disabled once the game has ended.
	 */
	private void maybeDisableButtons() {
		if (!mGame.canLocalPlayerMove()) {
			Button button = (Button) findViewById(R.id.PlayPassButton);
			button.setEnabled(false);
			button = (Button) findViewById(R.id.SwapButton);
			button.setEnabled(false);
		}
		if (!mGame.isRunning()) {
			Button button = (Button) findViewById(R.id.ClearButton);
			button.setEnabled(false);
		}
	}
	
	private void showHint() {
		final String message = getResources().getString(R.string.zoom_help);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Shows the game's heading in a dialog once the game is no longer running.
	 */
	private void checkGameOver() {
		if (!mGame.isRunning()) {
			mDialogHandler.showOk(null, mGame.getHeading(this), false);
		}
	}
	
	/**
	 * Handles results of move, swap, pass and resign requests. Each success posts to mHandler,
	 * queues the matching engine completion on the GL thread, refreshes the header, dismisses the
	 * progress dialog and asks for a render. Errors use showOkOnUiThread.
	 */
	private class MoveListener implements WordFeudService.MoveListener {

		public void onMove(final Game game) {
			mHandler.post(new Runnable() {
				public void run() {
					mSurfaceView.queueEvent(new Runnable() {
						public void run() {
							mGameEngine.completeMove();
						}
					});
					updateTexts();
					mDialogHandler.dismissProgressDialog();
					checkGameOver();
					requestRender();
					
					// Runs the application's move-completed action, and only after a normal move,
					// not a swap, pass or resign.
					BoardActivity.this.getWordFeudApplication().getMoveCompletedAction().invoke(BoardActivity.this);
				}
			});
		}

		/**
		 * A swap does not check for game over.
		 */
		public void onSwap(final Game game) {
			mHandler.post(new Runnable() {
				public void run() {
					mSurfaceView.queueEvent(new Runnable() {
						public void run() {
							mGameEngine.completeSwap();
						}
					});
					updateTexts();
					mDialogHandler.dismissProgressDialog();
					requestRender();
				}
			});
		}

		public void onPass(Game game) {
			mHandler.post(new Runnable() {
				public void run() {
					mSurfaceView.queueEvent(new Runnable() {
						public void run() {
							mGameEngine.completePass();
						}
					});
					updateTexts();
					mDialogHandler.dismissProgressDialog();
					checkGameOver();
					requestRender();
				}
			});
		}

		public void onIllegalMove() {
			mDialogHandler.showOkOnUiThread(R.string.could_not_make_move, 
					R.string.invalid_tile_placement, true);
		}

		public void onIllegalWord() {
			mDialogHandler.showOkOnUiThread(R.string.invalid_word, 
					R.string.invalid_word_message, true);
		}

		public void onUnableToSwap() {
			mDialogHandler.showOkOnUiThread(R.string.unable_to_swap, 
					R.string.unable_to_swap_message, true);
		}

		public void onUnexpectedError() {
			mDialogHandler.showOkOnUiThread(R.string.unexpected_error, 
					R.string.unexpected_error, true);
		}

		public void onResign(Game game) {
			mHandler.post(new Runnable() {
				public void run() {
					mSurfaceView.queueEvent(new Runnable() {
						public void run() {
							mGameEngine.completeResign();
						}
					});
					updateTexts();
					mDialogHandler.dismissProgressDialog();
					checkGameOver();
					requestRender();
				}
			});			
		}				
	}
	
	private class ConnectionListener implements WordFeudService.ConnectionListener {
		public void onConnectionException(final WebFeudClient.ConnectionException exc) {
			mDialogHandler.showConnectionException(exc, true);		
		}
	}
	
	private class ProtocolListener implements WordFeudService.ProtocolListener {
		public void onProtocolError(String message) {
			mDialogHandler.showProtocolError(message, true);
		}
	}

	/**
	 * For the game whose id matches this screen, mGame is replaced right away on the calling
	 * thread; the header refresh and game-over check then run through mHandler, and the engine
	 * gets the new game on the GL thread.
	 */
	private class GameUpdateListener implements WordFeudService.GameUpdateListener {
		public void onGamesUpdated(List<Game> games) {
			for (final Game game : games) {
				if (game.getId() == mGame.getId()) {
					mGame = game;
					mHandler.post(new Runnable() {
						public void run() {
							updateTexts();
							checkGameOver();
							
							mSurfaceView.queueEvent(new Runnable() {
								public void run() {
									mGameEngine.setGame(game);
								}								
							});
							
							requestRender();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Only a wrong password, a failed auto-login and a started password reset produce dialogs
	 * here; the other events are ignored on this screen.
	 */
	private class LoginListener implements WordFeudService.LoginListener {

		public void onInvalidEmailAddress() {
		}

		public void onInvalidPassword(String reason) {
		}

		public void onInvalidUsername(String reason) {
		}

		public void onLoggedIn() {
		}

		public void onUserCreated() {
		}

		public void onWrongPassword() {
			mDialogHandler.showLoginFailed();
		}

		public void onAutoLoginFailed() {
			mDialogHandler.showLoginFailed();
		}

		public void onEmailTaken() {
		}

		public void onPasswordResetInitiated() {
			mDialogHandler.showOkOnUiThread(R.string.password_recovery, R.string.password_recovery_message, true);
		}

		public void onUnknownEmail() {
		}

		public void onUnknownId() {
		}

		public void onUnknownUsername() {
		}

		public void onUsernameTaken() {			
		}		
	}
	
	private void showChatMessageReceivedToast(String chatMessage) {
		String remoteUser = mGame.getRemotePlayer().getUsername();
		String message = getString(R.string.chat_received_message, remoteUser, chatMessage);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	private class ChatListener implements WordFeudService.ChatListener {
		
		public void onChatMessageSent(ChatMessage chatMessage) {
			// N/A
		}

		/**
		 * Acts only on this game. It needs at least one message, since it reads the last one; that
		 * message is marked read and shown as a toast only when the remote player sent it.
		 */
		public void onChatMessagesReceived(Game game) {
			if (game.getId() == mGame.getId()) {
				List<ChatMessage> messages = game.getChatMessages();
				final ChatMessage last = messages.get(messages.size() - 1);
				if (last.getSenderId() == mGame.getRemotePlayer().getId()) {
					getWordFeudSettings().setReadChatCount(mGame.getId(), mGame.getChatCount());
					
					mHandler.post(new Runnable() {
						public void run() {
							showChatMessageReceivedToast(last.getMessage());
						}
					});
				}
			}
		}

		public void onErrorMessageCount() {
			// N/A
		}

		public void onErrorMessageLength() {
			// N/A
		}		
	}

	/**
	 * The engine asks for a letter for a blank; the dialog is shown through mHandler, and its
	 * buttons pass the choice back with setBlankTileLetter.
	 */
	public void onRequestLetterForBlank() {
		mHandler.post(new Runnable() {
			public void run() {
				showDialog(DIALOG_SELECT_BLANK_TILE);
			}			
		});
	}

	/**
	 * Unread chats take priority: when the game's chat count differs from the stored read count,
	 * chats are requested and no hint is shown. Otherwise the hint is shown while the stored count
	 * is below MAX_HINT_SHOWN_COUNT, and the count is raised; for example, a count of 2 shows the
	 * hint and becomes 3, after which it stops.
	 */
	public void onStarted() {
		WordFeudSettings settings = getWordFeudSettings();
		if (mGame.getChatCount() != settings.getReadChatCount(mGame.getId())) {
			getWordFeudService().requestChats(mGame.getId());
		} else if (settings.getHintShownCount() < MAX_HINT_SHOWN_COUNT) {
			mHandler.post(new Runnable() {
				public void run() {
					showHint();
				}
			});
			settings.incrementHintShownCount();
		}
	}
	
	/**
	 * Asks for a frame now and another 100 ms later; each call posts the shared runnable again, so
	 * rapid calls queue several follow-up renders.
	 */
	private void requestRender() {
		mSurfaceView.requestRender();
		mHandler.postDelayed(mRenderRunnable, 100); // Another render request
	}
	
	/**
	 * Frame loop on mHandler: each frame measures time since start(), animates the pending tiles
	 * while that time is below mLength and stop() has not been called, and otherwise resets them.
	 * For example, with a length of 2740 a frame at 2750 ms ends the animation.
	 */
	private class PendingTilesAnimation {
		
		private long mLength;
		private long mFrameInterval;		
		private long mStartTime;
		private long mElapsedTime;		
		private boolean mStopped;		
		
		public PendingTilesAnimation(long frameInterval, long length) {
			mFrameInterval = frameInterval;
			mLength = length;
		}
		
		public void start() {
			mStopped = false;			
			mStartTime = SystemClock.elapsedRealtime();
			reschedule();
		}
		
		public void stop() {
			mStopped = true;
		}
		
		private void animate() {
			mGameEngine.animatePendingTiles(mElapsedTime);
			mSurfaceView.requestRender();
		}
		
		private void end() {
			mGameEngine.resetPendingTiles();
			mSurfaceView.requestRender();
		}		
		private Runnable mScheduleRunnable = new Runnable() {			
			public void run() {
				doAnimation();
			}
		};
		
		private void doAnimation() {
			// Elapsed time comes from the clock rather than a frame count, so late frames still
			// land at the right point of the animation.
			mElapsedTime = SystemClock.elapsedRealtime() - mStartTime;
			if (!mStopped && mElapsedTime < mLength) {
				animate();
				reschedule();
			} else {
				end();
				requestRender();
			}
		}
		
		private void reschedule() {
			mHandler.postDelayed(mScheduleRunnable, mFrameInterval);
		}
	}
	
	private void inviteOpponent() {
		String username = mGame.getRemotePlayer().getUsername();
		// Board id 0 maps to board type 0 and any other id to board type 1.
		int boardType = mGame.getBoardId() == 0 ? 0 : 1;
		int ruleset = mGame.getRuleset();
		mDialogHandler.showProgressDialog(false);
		setConnectionAndProtocolListeners();
		getWordFeudService().newInvitation(username, boardType, ruleset);
	}
	
	private class MyInviteListener implements WordFeudService.InviteListener {

		/**
		 * The invitation is stored and the dialog rebuilt on the handler thread, so a second
		 * invitation replaces the first one's dialog.
		 */
		public void onInviteReceived(final Invitation invitation) {
			mHandler.post(new Runnable() {

				public void run() {
					mReceivedInvitation = invitation;
					removeDialog(DIALOG_INVITE_RECEIVED);
					showDialog(DIALOG_INVITE_RECEIVED);
				}
				
			});			
		}

		public void onAcceptInviteDone(long id) {			
		}

		public void onGameLimitExceeded() {
			mDialogHandler.showOkOnUiThread(R.string.could_not_send_invitation, 
					R.string.too_many_games, true);						
		}

		public void onRejectInviteDone() {
		}

		public void onInviteeAccepted(String username) {			
		}

		public void onInviteeRejected(String username) {
		}

		public void onUserNotFound(String usernameOrEmail) {
		}

		public void onDuplicateInvite(String usernameOrEmail) {
			mDialogHandler.showOkOnUiThread(R.string.could_not_send_invitation, 
					R.string.duplicate_invite, true);
		}

		public void onInviteSent() {
			String message = getString(R.string.invite_sent);
			mDialogHandler.showOkOnUiThread(null, message, true);
		}
	}
	
    /**
     * Every handler posts to mHandler and shows its result only when isRunning() returns true at
     * that moment.
     */
    private WordFeudService.CreateRelationshipCallback mCreateRelationshipCallback = new WordFeudService.CreateRelationshipCallback() {

    	public void onBlacklisted() {
    		mHandler.post(new Runnable() {										
				public void run() {
					if (isRunning()) {
						mDialogHandler.showOk(R.string.could_not_add_friend, R.string.you_are_blacklisted_by_user, true);	
					}
				}
			});	
    	}

    	public void onCreated(Relationship relationship) {
    		mHandler.post(new Runnable() {							
				public void run() {
					if (isRunning()) {
						mDialogHandler.dismissProgressDialog();
						Toast.makeText(BoardActivity.this, R.string.friend_added, Toast.LENGTH_LONG).show();	
					}
				}
			});	
    	}

    	public void onTooManyRelationships() {
    		mHandler.post(new Runnable() {									
				public void run() {
					if (isRunning()) {
						mDialogHandler.showOk(R.string.could_not_add_friend, R.string.too_many_relationships, true);	
					}
				}
			});	
    	}

    	public void onUserNotFound() {
    		mHandler.post(new Runnable() {									
				public void run() {
					if (isRunning()) {
						mDialogHandler.showOk(R.string.could_not_add_friend, R.string.user_not_found, true);	
					}
				}
			});		
    	}

    	public void onConnectionException(final WebFeudClient.ConnectionException exc) {
    		mHandler.post(new Runnable() {									
				public void run() {
					if (isRunning()) {
						mDialogHandler.showConnectionException(exc, true);
					}
				}
			});	    		
    	}

    	public void onException(final Exception exc) {
    		mHandler.post(new Runnable() {									
				public void run() {
					if (isRunning()) {
						mDialogHandler.showException(exc, true);	
					}
				}
			});
    	}

    	public void onProtocolException(final WordFeudService.ProtocolException exc) {
    		mHandler.post(new Runnable() {									
				public void run() {
					if (isRunning()) {
						mDialogHandler.showProtocolError(exc, true);	
					}
				}
			});	    		
    	}

    	public void onAlreadyExists() {
    		mHandler.post(new Runnable() {									
				public void run() {
					if (isRunning()) {
						mDialogHandler.showOk(R.string.could_not_add_friend, R.string.friend_already_exists, true);	
					}
				}
			});
    	}
    };
	
	/**
	 * A posted instance cannot be removed by scheduleDimScreenRunnable, so the cancel flag makes a
	 * replaced instance do nothing when it fires.
	 */
	private class DimScreenRunnable implements Runnable {
		
		private boolean mCanceled;
		
		private void cancel() {
			mCanceled = true;
		}
		
		public void run() {
			if (!mCanceled) {
				mSurfaceView.setKeepScreenOn(false);
			}
		}
	}
	
	/**
	 * Only the newest instance clears the keep-screen-on flag, 90 seconds after the last onResume.
	 */
	private void scheduleDimScreenRunnable() {
		if (mDimScreenRunnable != null) {
			mDimScreenRunnable.cancel();
		}
		mDimScreenRunnable = new DimScreenRunnable();
		mHandler.postDelayed(mDimScreenRunnable, DIM_SCREEN_DELAY);		
	}

}
