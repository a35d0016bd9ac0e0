/*
 * Stacks three full-screen layers (a bottom media container, a GL drawing surface and a top media
 * container) and turns the platform's key, touch, mouse and joystick events into calls on an input
 * listener. Pixel surfaces are made by allocateSurface, kept in mPixelSurfMap by id, and inserted
 * into the container for their media slot at an index chosen by a native z-order comparison;
 * windowUpdated removes and reinserts them when their properties change. Every notify* method
 * passes through checkInputEnabled, which drops the event and asks the focus listener for focus
 * while input is disabled. Mouse buttons are tracked in m_lastButtonState so that down and up
 * notifications go out only on transitions. displayInit attaches the containers, so surfaces added
 * before it sit in containers that are not yet on screen.
 */
package com.pelletor.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QzClientCompositeSurface extends FrameLayout
    implements QzClientInputListener, QzClientGLSurface.Listener
{
    /**
     * Log tag used by nearly every log call here; onConfigurationChanged and the mouse-down log in
     * onTouchEventMouse write under their own tags instead.
     */
    private final static String TAG = QzLog.DefaultTag + ".compsurf";
    /**
     * The only surface type allocateSurface accepts; any other value is logged and gives a null
     * result, with nothing registered or added.
     */
    public final static int SURF_TYPE_SURFACE_VIEW = 0;

    /**
     * Callback that checkInputEnabled uses to ask for input focus when an event arrives while
     * input is disabled; it is given this surface's client control app id so the receiver knows
     * which client asked.
     */
    public interface InputFocusListener {
        void onRxInputFocus(int ClientCtrlAppId);
    }

    /**
     * Also checked in onGLSurfaceChanged: when it is an NZPlayerActivity with a pending icon
     * activity, size changes are not forwarded.
     */
    Context mContext;             // Keeps a reference to the context object

    private boolean mHasPhysicalKeyboard = false;        //!< True if the device has a physical keyboard (that emits KEYCODEs)
    /**
     * Cleared at the start of every onKeyDown and onKeyUp and set again only when that key is
     * forwarded through notifyKeyDown or notifyKeyUp; callers read it through
     * keyNotificationViaKeyEvent.
     */
    private boolean mkeyNotificationViaKeyEvent = false; //!< True if the last key was notified via key events
    /**
     * Set on every onKeyDown and reset to 0 near the end of onKeyUp; onKeyUp compares against it
     * to spot a key-up whose key-down was never seen here.
     */
    private int mLastActionDownKeyCode = 0;  //!< this is the actual keycode of an action-down

    private int                 mClientCtlAppId = 0;        /*!< Our clientCtlAppId */
    /**
     * Receives every event that passes checkInputEnabled; when null, passing events are dropped
     * without a log.
     */
    private QzClientInputListener      mInputListener = null;      /*!< Our input listener (internal only) */
    private InputFocusListener         mInputFocusListener = null; /*!< The listener to notify us if receive input focus */
    /**
     * Nulled by removeListener; each use checks for null, so pause, resume and GL callbacks simply
     * stop reaching the compositor after that.
     */
    private QzClientCompositorListener mCompositorListener = null; /*!< The listener we notify about compositor events */

    /**
     * Read for useGLTextureView in displayInit and for isFixedPressureEnabled in onTouchEvent;
     * neither place checks it for null, so it has to be set before those run.
     */
    QzClientPreferences mPrefs = null;          /*!< Client Preferences*/
    QzClientGLSurface mGLSurface = null;        /*!< Surface for compositor to draw on (OPENGL surface) */
    FrameLayout mMediaContainer = null;         /*!< Bottom Z-Ordered media container */
    FrameLayout mMediaTopContainer = null;      /*!< Top Z-Ordered media container */

    /**
     * Maps each surface id to the pixel surface allocated for it. The pause, resume and z-order
     * loops look surfaces up by a child view's getId(), so a child is only matched when its view
     * id equals its map key; other children are skipped.
     */
    private HashMap<Integer, QzClientPixelSurf> mPixelSurfMap = new HashMap<Integer, QzClientPixelSurf>();

    private boolean mInputEnabled = false;      /*!< Input is currently enabled */

    /**
     * Fixed order of eight motion axes, published through getJoystickAxisMapping; no code in this
     * class indexes it, so its order matters only to the classes that read it.
     */
    public static final int[] mJoystickAxisMapping = {
            MotionEvent.AXIS_X,
            MotionEvent.AXIS_Y,
            MotionEvent.AXIS_LTRIGGER,
            MotionEvent.AXIS_Z,
            MotionEvent.AXIS_RZ,
            MotionEvent.AXIS_RTRIGGER,
            MotionEvent.AXIS_HAT_X,
            MotionEvent.AXIS_HAT_Y
    };

    /**
     * Returns the shared array itself, not a copy, so any caller that writes into it changes the
     * mapping for every other reader.
     */
    public static int[] getJoystickAxisMapping(){
        return mJoystickAxisMapping;
    }

    /**
     * Eleven gamepad key codes in a fixed order, public for other classes; this class does not
     * read the array itself.
     */
    public static final int[] mJoystickButtonMapping = {
            KeyEvent.KEYCODE_BUTTON_A,
            KeyEvent.KEYCODE_BUTTON_B,
            KeyEvent.KEYCODE_BUTTON_X,
            KeyEvent.KEYCODE_BUTTON_Y,
            KeyEvent.KEYCODE_BUTTON_L1,
            KeyEvent.KEYCODE_BUTTON_R1,
            KeyEvent.KEYCODE_BUTTON_SELECT,
            KeyEvent.KEYCODE_BUTTON_START,
            KeyEvent.KEYCODE_BUTTON_MODE,
            KeyEvent.KEYCODE_BUTTON_THUMBL,
            KeyEvent.KEYCODE_BUTTON_THUMBR
    };

    /* extra X,Y axes (mouse) relative movement */
    private final static int AXIS_RELATIVE_X = 0x1b;
    /**
     * Both relative axes are read with getAxisValue and cast to int, so movement below one unit is
     * truncated toward zero: 0.7 becomes 0 and -1.4 becomes -1.
     */
    private final static int AXIS_RELATIVE_Y = 0x1c;

    /**
     * Searched linearly by device id in findGameController; when null, gamepad key events and
     * joystick moves are consumed without reaching any controller.
     */
    private List<QzClientGameController> mGameControllerList = null;
    /**
     * Passed to every controller's handleAxisInput, which decides what it holds; this class only
     * clears it, once at construction and again in shutdown.
     */
    private HashMap<Integer, Float> mLastGameControllerAxisValues = new HashMap<Integer, Float>();

    /**
     * Bit set of MotionEvent mouse button flags last reported as down. onTouchEventMouse sets and
     * clears the primary, secondary and tertiary bits, the mouse BACK key in onKeyDown and onKeyUp
     * drives the secondary bit, and the whole set is sent with every motion move.
     */
    private int m_lastButtonState = 0;
    /**
     * Filled by moveSurfaceViewsToBottom with the id and former media slot of each surface it
     * moved; within this class it is cleared and filled but never read back.
     */
    private HashMap<Integer, Integer> mPixelSurfMapOldMediaSlot = new HashMap<Integer, Integer>();
    /**
     * Last pointer position passed to any notifyMotion* method, stored before the input-enabled
     * check; onKeyDown and onKeyUp reuse it as the position of the mouse BACK press, since a key
     * event carries no coordinates.
     */
    private int mMouseX = 0;
    private int mMouseY = 0;


    /**
     * Stores the collaborators, creates both media containers without attaching them, and makes
     * the view focusable by key but not by touch; displayInit later attaches the containers and
     * the GL surface. FOCUS_BEFORE_DESCENDANTS lets this view take focus ahead of its child
     * surfaces, so key events arrive at the handlers below.
     */
    public QzClientCompositeSurface(Context context, int clientCtlAppId,
                                    QzClientInputListener inputListener,
                                    InputFocusListener inputFocusListener,
                                    QzClientCompositorListener compositorListener,
                                    List<QzClientGameController> gameControllerList,
                                    QzClientPreferences prefs,
                                    boolean  inputEnabled) {
        super(context);

        mContext = context;
        mClientCtlAppId = clientCtlAppId;
        mInputListener = inputListener;
        mInputFocusListener = inputFocusListener;
        mCompositorListener = compositorListener;
        mGameControllerList = gameControllerList;
        mPrefs = prefs;
        mInputEnabled = inputEnabled;

        mMediaContainer = new FrameLayout(context); // media container stays here
        mMediaTopContainer = new FrameLayout(context); // top surfaces put here

        // Gives this view MATCH_PARENT layout params so it fills whatever parent it is added to.
        updateWindow();

        setFocusable(true);
        // Touch-mode focus stays off here; onTouchEvent turns it on only at the moment it asks for
        // focus from a touch.
        setFocusableInTouchMode(false);

        setDescendantFocusability( ViewGroup.FOCUS_BEFORE_DESCENDANTS );

        // Starts with an empty axis history for the controllers.
        resetGameControllerAxisValues();

    }

    /* Removes the pointer to the compositor listener */
    public void removeListener(){
        // After this, pause, resume and GL surface callbacks no longer reach the compositor; input
        // events still go to mInputListener as before.
        Log.i(TAG, "QzClientCompositeSurface.removeListener");
        this.mCompositorListener = null;
    }

    private void resetGameControllerAxisValues(){
        mLastGameControllerAxisValues.clear();
    }

    private void updateWindow(){

        //! Create the layout parameters */
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT);
        // Applied to this view itself; the parent reads these params when the view is added to it.
        setLayoutParams(layoutParams);

    }

    /*   \brief     Setup the GL Surface          */
    public void displayInit(){
        // The bottom media container is added first so it stays at the bottom of the z-order

        //! Add the media containers as views to this composite surface */
        addMediaContainer(mMediaContainer);

        //! Allocate the image layer (GLsurf)
        if (mPrefs.useGLTextureView()){
            // The TextureView variant is used when the preferences ask for it; only the
            // SurfaceView variant gets the media-overlay flag below, and the cast there needs
            // getView to return a SurfaceView.
            mGLSurface = new QzClientTextureViewGLSurface(getContext(), this);
        }else{
            // setZOrderMediaOverlay(true) layers this SurfaceView above other ordinary
            // SurfaceViews in the window while keeping it behind the window contents, so GL
            // drawing appears over the bottom media surfaces.
            mGLSurface = new QzClientSurfaceViewGLSurface(getContext(), this);
            ((SurfaceView) mGLSurface.getView()).setZOrderMediaOverlay(true);
        }
        // Child order sets drawing order: bottom media container at index 0, the GL view next, the
        // top media container last, so top-slot surfaces draw above the GL layer and bottom-slot
        // ones beneath it.
        addView( mGLSurface.getView(), new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        /*! Now add media top (after image surface) */
        addMediaContainer(mMediaTopContainer);

    }

    /*  \brief      Add the media container layers */
    public void addMediaContainer(FrameLayout mediaContainer){
        // Appends the container at the end of the child list, which puts it above every layer
        // added before it.
        addView(mediaContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                               ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /*   \brief      Shutdown this composite surface */
    public void shutdown(){

        //! Shutdown and deallocate SurfaceView: */
        if ( mGLSurface != null ) {
            // Only the GL view is removed; the media containers and every surface in mPixelSurfMap
            // stay in place, so releasing surfaces is left to deallocateSurface or
            // deallocateAllSurfaces.
            removeView( mGLSurface.getView() );
            mGLSurface = null;
        }

        // Clears the axis history so controllers start from an empty map if input resumes later.
        resetGameControllerAxisValues();
    }

    /* \brief     Pause the surface         */
    public void pauseSurface(){

        //! Pause all media surfs in the media layers: */
        pauseSurfacesOfContainer( mMediaContainer );
        pauseSurfacesOfContainer( mMediaTopContainer);

        // The compositor is told of the pause only after every visible media surface has been
        // paused.
        if ( null != mCompositorListener ) {
            mCompositorListener.onPause();
        }
    }

    /* \brief     Pause the surfaces of a container         */
    public void pauseSurfacesOfContainer(FrameLayout containerLayer ){

        // Visits children in drawing order, bottom first; children without an id or without a map
        // entry are skipped. Hidden surfaces are never children of a container, since
        // addViewZOrder does not add them, so they are not paused here.
        int nChild = containerLayer.getChildCount();
        for ( int idx = 0; idx < nChild; idx++ ){

            View surfView = containerLayer.getChildAt(idx);

            if ( (surfView != null) && (surfView.getId() != NO_ID) ){

                int surfId  = surfView.getId();
                QzClientPixelSurf qzPixelSurf = mPixelSurfMap.get(surfId);

                /*! Pause handled by pixel surf class */
                if ( qzPixelSurf != null ) {
                    qzPixelSurf.pauseSurface();
                }
            }

        }
    }

    /*\brief Resume the surface     */
    public void resumeSurface(boolean cancelSurfaceDue2PwrUp) {

        //! Resume all media surfs in the media layers: */
        resumeSurfacesOfContainer( mMediaContainer,cancelSurfaceDue2PwrUp );
        resumeSurfacesOfContainer( mMediaTopContainer,cancelSurfaceDue2PwrUp );

        // The compositor is told of the resume only after both containers' surfaces have been
        // resumed.
        if ( null != mCompositorListener ) {
            mCompositorListener.onResume();
        }
    }

    /* \brief     Resume the surfaces of a container         */
    public void resumeSurfacesOfContainer(FrameLayout containerLayer, boolean cancelSurfaceDue2PwrUp ){

        /*! Check all the surfaces in this container: */
        int nChild = containerLayer.getChildCount();
        // Same walk as pauseSurfacesOfContainer, so hidden surfaces are not resumed here either;
        // the flag is handed unchanged to each surface's resumeSurface.
        for ( int idx = 0; idx < nChild; idx++ ){

            View surfView = containerLayer.getChildAt(idx);

            if ( (surfView != null) && (surfView.getId() != NO_ID) ){

                int surfId  = surfView.getId();
                QzClientPixelSurf qzPixelSurf = mPixelSurfMap.get(surfId);

                /*! Resume handled by pixel surf class */
                if ( qzPixelSurf != null ) {
                    qzPixelSurf.resumeSurface(cancelSurfaceDue2PwrUp);
                }
            }

        }
    }

    /*   \brief   We clear input focus from this surface therefore it will no longer
                   receive input */
    public void clearFocusFromSurface(){
        // Turning touch-mode focusability off before clearFocus keeps a later touch from taking
        // focus back until onTouchEvent enables it again; when the view has no focus nothing
        // changes.
        if ( hasFocus() ) {
            setFocusableInTouchMode( false );
            clearFocus();
        }
    }

    public void enableInput()
    {
        // While enabled, every notify* call reaches mInputListener; see checkInputEnabled for the
        // disabled path.
        mInputEnabled = true;
    }

    public void disableInput()
    {
        // From here on every notify* call is dropped and instead triggers an input-focus request.
        mInputEnabled = false;
    }

    /*\brief      Allocate a new surface         */
    public QzClientPixelSurf allocateSurface(int surfType, int surfId, byte[] szSurfaceId, byte[] szOwnerId, QzPixelSurfProp props){

        // The surface is started, registered by id and then placed by z-order. A surface whose
        // z-order is hidden, or whose media slot matches neither container, is registered but has
        // no view on screen. An unknown type returns null with nothing registered, so callers must
        // check the result.
        QzClientPixelSurf qzSurf = null;

        if ( surfType == SURF_TYPE_SURFACE_VIEW ){
            qzSurf = new QzClientPixelSurfSurfaceView(getContext(), surfId, szSurfaceId, szOwnerId, props );
            qzSurf.start();
            mPixelSurfMap.put(surfId, qzSurf);
            addViewZOrder(qzSurf);
        }else {
            Log.i(TAG, "QzClientCompositeSurface::allocateSurface: Invalid surfType: " + surfType);
        }

        return qzSurf;
    }

    /*\brief  DEALLOCATE A SURFACE   */
    public void deallocateSurface(int surfId){

        // Taking the entry out of the map first means a repeat call with the same id only logs a
        // warning.
        Log.i(TAG, "QzClientCompositeSurface.deallocateSurface: SurfId: " + surfId);

        //! Look for the surface with this id
        QzClientPixelSurf qzSurf = mPixelSurfMap.remove(surfId);

        if ( qzSurf != null ){
            // The container is chosen from the surface's current media slot; when that slot
            // matches neither container, removeView receives null and leaves the view where it is.
            // For a hidden surface the view is not a child, and removing it changes nothing.
            qzSurf.deallocate();
            // surface is a view
            FrameLayout containerSlot = findContainerForSurf(qzSurf);
            removeView(containerSlot, qzSurf );
        } else {
            Log.w(TAG, "QzClientCompositeSurface.deallocateSurface: Failed to find surface with id: " +
                  surfId);
        }
    }

    /*\brief  DEALLOCATE ALL SURFACES   */
    public void deallocateAllSurfaces(){

        Log.i(TAG, "QzClientCompositeSurface.deallocateAllSurfaces");

        // iterate over a copy, deallocateSurface removes entries from the map
        for ( Map.Entry<Integer, QzClientPixelSurf> entry : new HashMap<Integer, QzClientPixelSurf>(mPixelSurfMap).entrySet() ){

            Integer surfId = entry.getKey();
            // Each call removes its own entry from the live map, so once the loop over the copy
            // ends mPixelSurfMap is empty.
            deallocateSurface( surfId );
        }
    }

    /*\brief  Window Updated Event         */
    public void windowUpdated(int surfId, QzPixelSurfProp props){

        // props must be non-null, since its string is built for the log before the surface is even
        // looked up.
        Log.i(TAG, "QzClientCompositeSurface.WindowUpdated: surfId: " + surfId + " " + props.getPropString());

        QzClientPixelSurf qzSurf = mPixelSurfMap.get(surfId);

        /*! Find the surface: */
        if ( qzSurf == null ) {
            Log.e(TAG, "QzClientCompositeSurface.windowUpdated: Failed to find surface : " + surfId);
            return;
        }

        // The container is taken before windowUpdated(props) runs, because the update may change
        // the media slot; the old container is the one that still holds the view.
        FrameLayout containerSlot = findContainerForSurf(qzSurf);

        // remember whether the surface was hidden before the update
        boolean alreadyHidden = qzSurf.getZOrder().equals( "H" );

        // The surface returns whether it needs to be re-placed. When true, its view leaves the old
        // container and addViewZOrder reinserts it using the new z-order and slot; when false the
        // view stays where it is.
        boolean reZOrder = qzSurf.windowUpdated(props);

        if(reZOrder){
            // A surface that was hidden has no view in any container, so there is nothing to
            // remove. Example: a change from "H" to a visible order skips the removal and only
            // inserts; a change to "H" removes the view and addViewZOrder then declines to add it
            // back.
            if ( !alreadyHidden ) {
                // if not already hidden, remove
                removeView( containerSlot, qzSurf );
            }
            addViewZOrder(qzSurf);
        }


    }

    /*\brief   Find the container for a given surface      */
    private FrameLayout findContainerForSurf(QzClientPixelSurf srcSurf){

        // MEDIA_SLOT_BOTTOM maps to the container beneath the GL surface and MEDIA_SLOT_TOP to the
        // one above it; any other slot gives null, which every caller treats as having nowhere to
        // place or remove the view.
        FrameLayout containerFrame = null;

        if (  srcSurf.getMediaSlot() == QzPixelSurfProp.MEDIA_SLOT_BOTTOM ){
            containerFrame = mMediaContainer;
        } else if (  srcSurf.getMediaSlot() == QzPixelSurfProp.MEDIA_SLOT_TOP ){
            containerFrame = mMediaTopContainer;
        }

        return containerFrame;
    }

    /*\brief   Adds a surface to the surface depending upon zOrder */
    private void addViewZOrder(QzClientPixelSurf newPixelSurf){

        // The z-order is a string; "H" marks a hidden surface, which stays in mPixelSurfMap but is
        // given no view in any container.
        String newSurfZOrder = newPixelSurf.getZOrder();

        /*! If hidden, then don't add it */
        if ( newSurfZOrder.equals( "H" )) {
            Log.i(TAG, "QzClientCompositeSurface.addViewZOrder. Ignoring hidden" +
                  " SurfId: " + newPixelSurf.getSurfId() + " zOrder: " + newSurfZOrder );
            return;
        }

        View newSurfView = newPixelSurf.getView();

        FrameLayout targetLayerLayout = findContainerForSurf( newPixelSurf );

        /*! No container for this surface */
        if ( targetLayerLayout == null ) {
            Log.i(TAG, "QzClientCompositeSurface.addViewZOrder. Failed to" +
                      " find container for" +
                      " SurfId: " + newPixelSurf.getSurfId() + " zOrder: " + newSurfZOrder );
            return;
        }

        /*! Finding ideal index to place this view at: */
        int newViewIndex;
        // The scan stops at the first child whose surface ranks above the new one, meaning
        // comparePixelSurfAbsZOrder returns a negative value, and inserts before it; if none does,
        // newViewIndex ends at nViews and the view goes on top. A result of 0 does not stop the
        // scan, so a new surface lands above existing ones of equal rank. Example: three children
        // where only the third ranks above the new surface give index 2.
        int nViews = targetLayerLayout.getChildCount();

        for ( newViewIndex = 0; newViewIndex < nViews; newViewIndex++ ){

            View prevView = targetLayerLayout.getChildAt(newViewIndex);

            int prevSurfId  = prevView.getId();
            // Children with no id or no map entry are passed over but still count toward the
            // index, so the new view can land on either side of them.
            if (prevSurfId == NO_ID)
                continue;

            QzClientPixelSurf prevPixSurf = mPixelSurfMap.get(prevSurfId);

            if (prevPixSurf == null)
                continue;

            String oldZOrder = prevPixSurf.getZOrder();
            // Only the sign of the native comparison is used; the z-order strings are not
            // interpreted in Java.
            int cmpZorder = comparePixelSurfAbsZOrder( newSurfZOrder, oldZOrder );

            if ( cmpZorder < 0 ){
                break;
            }
        }


        Log.i(TAG, "QzClientCompositeSurface.addViewZOrder "
                + "Adding SurfId: " + newSurfView.getId() + " zOrder: " + newSurfZOrder
                + " Index: " + newViewIndex + " LayoutParams: " + newPixelSurf.genLayoutParams() );

        // Index 0 is the bottom of the container's drawing order; the layout params from the
        // surface set its size and position inside the container.
        targetLayerLayout.addView( newSurfView, newViewIndex, newPixelSurf.genLayoutParams() );
    }

    /*\brief       Removes the surface's view from its layer container           */
    protected void removeView(FrameLayout layerContainer, QzClientPixelSurf foundSurface){

        // The two-argument signature is separate from ViewGroup.removeView(View), which shutdown
        // uses for the GL view. A null container, from a surface whose slot matches neither
        // container, makes this do nothing.
        View foundSurfaceView = foundSurface.getView();

        if (layerContainer != null) {
            layerContainer.removeView(foundSurfaceView);
        }

    }

    /*\brief  This method gets called whenever the configuration of the device changes   */
    @Override
    protected void onConfigurationChanged(Configuration newConfig){

        // Only logs the new configuration; size changes reach the compositor through
        // onGLSurfaceChanged instead.
        Log.i("configchange",
              "QzClientCompositeSurface.onConfigurationChanged. NewConfig: " + newConfig);
    }

    /*\brief  We override the focus changed method to log focus changes  */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect){

        // Logs which client control app gained or lost focus, then hands the change to the default
        // focus handling.
        if ( gainFocus ) {
            Log.i(TAG, "QzClientCompositeSurface.onFocusChanged ClientCtlAppId: " +
                    mClientCtlAppId + " Gained focus");
        } else {
            Log.i(TAG, "QzClientCompositeSurface.onFocusChanged ClientCtlAppId: " +
                    mClientCtlAppId + " Lost focus");
        }

        super.onFocusChanged( gainFocus,direction,previouslyFocusedRect );
    }

    /* \brief  Override the key down method to capture those events      */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {

        // Both fields are reset first so each key-down starts fresh: the notification flag is set
        // again only if this key is forwarded as a key event, and the stored code lets onKeyUp
        // recognise a matching pair.
        mkeyNotificationViaKeyEvent=false;
        mLastActionDownKeyCode = keyCode;

        Log.i(TAG, "QzClientCompositeSurface.onKeyDown keycode="+keyCodeToString(keyCode, event.getMetaState())
                + " (0x" + Integer.toHexString(keyCode)+ ") Source="+inputSourceToString(event.getSource())
                + " eventFlags=" + keyEventFlagsToString(event.getFlags()) );
        
        // A BACK key from a mouse source becomes a secondary-button press at the last known
        // pointer position. The bit test makes it edge-triggered, so repeated BACK key-downs while
        // the bit is already set send nothing more.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getSource() == InputDevice.SOURCE_MOUSE) ) {
        	// The mouse "back" button is sent as the secondary mouse button
        	Log.i(TAG, "QzClientCompositeSurface.onKeyDown: Rx BACK from mouse");
        	
        	if ( ( m_lastButtonState & MotionEvent.BUTTON_SECONDARY ) == 0 ){
                m_lastButtonState |= MotionEvent.BUTTON_SECONDARY;
        	    notifyMotionDown(mMouseX, mMouseY, 1, MotionEvent.BUTTON_SECONDARY);
            }
        	
        	return true;
        }
        else if ( ( keyCode == KeyEvent.KEYCODE_BACK ) )
        {
            // call this to configure tracking for a trigger of long press
            event.startTracking();
            // BACK from any other source sends nothing on key-down; onKeyUp sends it later,
            // skipping the key-down part when a long press was already reported as HOME.
            return true;
        }
        else if ( ( event.getSource() & InputDevice.SOURCE_GAMEPAD ) == InputDevice.SOURCE_GAMEPAD )
        {
            // Gamepad keys go only to the controller registered for this device id; when none
            // matches, the key is consumed and dropped. SOURCE_GAMEPAD is compared as a full bit
            // pattern, so the source must carry all of its bits.
            Log.i(TAG, "QzClientCompositeSurface.onKeyDown Joystick: onKeyDown. KeyCode: " + keyCode);
    
            QzClientGameController controller = findGameController(event.getDeviceId());
    
            if (controller != null) {
                controller.handleKeyDown(keyCode, event, this);
            }
            return true;
        }
        // Keys that reach this point are forwarded only when a physical keyboard is set or the
        // source has keyboard bits; otherwise they are still consumed here and not forwarded.
        Log.i(TAG,"QzClientCompositeSurface.onKeyDown mHasPhysicalKeyboard= " + mHasPhysicalKeyboard);

        // send the key on if a physical keyboard is connected
        if (mHasPhysicalKeyboard
                // or if it is the back key
                || (keyCode == KeyEvent.KEYCODE_BACK)
                // or if it comes from a key like device
                || ( (event.getSource() & InputDevice.SOURCE_KEYBOARD) != 0 ) ) {
            // Marks that this key went out as a key event, which keyNotificationViaKeyEvent then
            // reports to callers.
            mkeyNotificationViaKeyEvent=true;
            notifyKeyDown(keyCode, event.getMetaState());
        }
        // Every path returns true, so no key-down handled here propagates further up the view
        // hierarchy.
        return true;
    }

    /* /brief  Override the key up method to capture those events      */
    @Override
    public boolean onKeyUp (final int keycode, KeyEvent event){

        // Reset on every key-up and set again below only if the up is forwarded as a key event.
        mkeyNotificationViaKeyEvent=false; // reset this

        Log.i(TAG, "QzClientCompositeSurface.onKeyUp keycode="+keyCodeToString(keycode, event.getMetaState())
        + " (0x" + Integer.toHexString(keycode)+ ") Source="+inputSourceToString(event.getSource())
        + " eventFlags=" + keyEventFlagsToString(event.getFlags()) );
        
        // Mirror of the key-down case: the secondary-button bit is cleared and a button-up sent
        // only when the bit was set, so a stray mouse BACK key-up does nothing.
        if ((keycode == KeyEvent.KEYCODE_BACK) && (event.getSource() == InputDevice.SOURCE_MOUSE)) {
        	// The mouse "back" button is sent as the secondary mouse button
        	Log.i(TAG, "QzClientCompositeSurface.onKeyUp: Rx BACK from mouse");
        	
        	if ( ( m_lastButtonState & MotionEvent.BUTTON_SECONDARY ) != 0 ){
                m_lastButtonState &= ~MotionEvent.BUTTON_SECONDARY;
          	    notifyMotionUp(mMouseX, mMouseY, 1, MotionEvent.BUTTON_SECONDARY);
        	}
        	
        	return true;
        }

        else if ((keycode == KeyEvent.KEYCODE_BACK) && ((event.getFlags()&KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0))
        {
            // If the source of the key is a gamepad, ensure that the gamepad is sent it.
            // If it is something else, just use notifyKeyDown.
            if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
            {
                // Sends the key-down that onKeyDown held back for BACK. For a gamepad it goes
                // through the controller's key-down handling and the matching key-up follows in
                // the gamepad block below; other sources use notifyKeyDown. A BACK already
                // reported as HOME carries FLAG_CANCELED_LONG_PRESS and skips this.
                QzClientGameController controller = findGameController(event.getDeviceId());
                if (controller != null)                
                    controller.handleKeyDown(keycode, event, this);
            }
            else
                notifyKeyDown(keycode, event.getMetaState());
        }

        // Gamepad key-ups go to the matching controller and return here, so the keyboard
        // forwarding below never runs for them.
        if ( ( event.getSource() & InputDevice.SOURCE_GAMEPAD ) == InputDevice.SOURCE_GAMEPAD )
        {
            QzClientGameController controller = findGameController(event.getDeviceId());

            if (controller != null) {
                controller.handleKeyUp(keycode, event, this);
            }
            return true;
        }

        // send the key on if a physical keyboard is connected
        if (mHasPhysicalKeyboard
                // or if it is the back key
                || (keycode == KeyEvent.KEYCODE_BACK)
                // or if it comes from a key like device
                || ( (event.getSource() & InputDevice.SOURCE_KEYBOARD) != 0 ) ) {
            // Same forwarding rule as in onKeyDown; BACK always qualifies.
            mkeyNotificationViaKeyEvent=true;

            // sometimes we dont see the keydown, so on receiving keyup, since we have
            // not notified a keydown we force the send of the keydown
            if ( mLastActionDownKeyCode != keycode ) {
                Log.i(TAG, "QzClientCompositeSurface.onKeyUp keycode="+keyCodeToString(keycode, event.getMetaState())
                        + " (0x" + Integer.toHexString(keycode)+ ") Source="+inputSourceToString(event.getSource())
                        + " send improvised keydown");
                // Example: if the key-down for KEYCODE_A never arrived here,
                // mLastActionDownKeyCode holds 0 or another code, so A's down is sent now and its
                // up 50 ms later. A new Timer is created for each such key, and its task runs on
                // the timer's own thread after this method has returned.
                notifyKeyDown(keycode, event.getMetaState());
                // and now notify the keyup after a 50ms delay
                ( new Timer() ).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The meta state is read from the captured event when the task runs, not
                        // when it was scheduled.
                        notifyKeyUp(keycode, event.getMetaState());
                    }
                }, 50);

            }
            else {
                // The last key-down here had this same code, so only the up is sent.
                notifyKeyUp(keycode, event.getMetaState());
            }
        }
        mLastActionDownKeyCode=0;   // reset so we dont get tripped up on the next keydown

        return true;
    }


    /* \brief  Override the key long press method to capture those events      */
    @Override
    public boolean onKeyLongPress (int keyCode, KeyEvent event) {

        // Runs only for keys that onKeyDown marked with startTracking, which here means BACK from
        // a non-mouse source; the long press is reported as a complete HOME press with meta state
        // 0.
        Log.i(TAG, "QzClientCompositeSurface.onKeyLongPress keycode="+keyCodeToString(keyCode, event.getMetaState())
                + " (0x" + Integer.toHexString(keyCode)+ ") Source="+inputSourceToString(event.getSource())
                + " eventFlags=" + keyEventFlagsToString(event.getFlags()) );

        // a long press of back is sent as home
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            notifyKeyDown(KeyEvent.KEYCODE_HOME, 0);
            notifyKeyUp(KeyEvent.KEYCODE_HOME, 0);
            return true;
        }
        // Other keys are left to the default handling.
        return false;
    }

    @Override
    public boolean onKeyMultiple (int keyCode, int repeatCount, KeyEvent event) {

        // Multi-key and repeated-character events are logged and consumed; nothing is forwarded
        // for them.
        Log.i(TAG, "QzClientCompositeSurface.onKeyMultiple Joystick: Called. KeyCode: " + keyCode
            + " eventFlags=" + keyEventFlagsToString(event.getFlags()));
        return true;
    }

    @Override
    public boolean onKeyPreIme (int keyCode, KeyEvent event) {

        // BACK is reported before any input method sees it, so the listener hears of it even when
        // an on-screen keyboard would consume it; the default result is then returned and normal
        // dispatch continues.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            notifyBackPreIme();
        return super.onKeyPreIme(keyCode, event);
    }

    // Handles mouse hover/scroll and joystick movement
    @Override
    public boolean onGenericMotionEvent (MotionEvent event){

        // Coordinates are truncated to int before use, e.g. 10.9 becomes 10. Pointer and mouse
        // sources handle hover and scroll, joystick sources handle move, and everything else goes
        // to the default handling.
        int x = (int)event.getX();
        int y = (int)event.getY();

        if (((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) ||
                ((event.getSource() & InputDevice.SOURCE_MOUSE) != 0)) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_MOVE:

                    // Hover moves carry the stored m_lastButtonState bits rather than the event's
                    // own button state.
                    notifyMotionMove(x, y, (int)event.getAxisValue(AXIS_RELATIVE_X),
                            (int)event.getAxisValue(AXIS_RELATIVE_Y), 1, m_lastButtonState);
                    return true;

                case MotionEvent.ACTION_SCROLL:

                    // Scroll direction is reduced to one value: a positive vertical scroll sends
                    // 1, and zero or negative sends 0, so a horizontal-only scroll is reported as
                    // 0.
                    notifyMotionScroll(x, y, event.getAxisValue(MotionEvent.AXIS_VSCROLL)  > 0 ? 1:0 );
                    return true;
            }
        }
        else if ((event.getSource()& InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            // Batched samples are replayed oldest first and then the current one; a batch with 3
            // historical samples makes 4 calls with positions 0, 1, 2 and -1.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Process all historical movement samples in the batch
                final int historySize = event.getHistorySize();

                // Process the movements starting from the
                // earliest historical position in the batch
                for (int i = 0; i < historySize; i++) {
                    // Process the event at historical position i
                    processJoystickInput(event, i);
                }

                // Process the current movement sample in the batch (position -1)
                processJoystickInput(event, -1);
                // Joystick moves are consumed even when no controller matches the device.
                return true;
            }
        }

        // Unhandled sources and actions go to the default handler, whose result is returned
        // unchanged.
        return super.onGenericMotionEvent(event);
    }
    
    /**
     * True only on a transition to pressed: the masked bit is set in the new state and clear in
     * the old. With mask BUTTON_PRIMARY, old 0 and new primary give true; old primary and new
     * primary give false.
     */
    public boolean hasButtonChangedToDown(int oldButtonState, int newButtonState, int buttonMask){
    	return (((newButtonState&buttonMask) != 0) && ((oldButtonState&buttonMask) == 0) );
    }

    /**
     * True only on a transition to released: the masked bit is clear in the new state and set in
     * the old one.
     */
    public boolean hasButtonChangedToUp(int oldButtonState, int newButtonState, int buttonMask){
    	return (((newButtonState&buttonMask) == 0) && ((oldButtonState&buttonMask) != 0) );
    }
    
    
    /**
     * A state of BUTTON_BACK alone becomes BUTTON_SECONDARY alone; a state already holding
     * secondary keeps it with back cleared. This matches the mouse BACK key mapping in onKeyDown,
     * so both paths drive the same bit.
     */
    public int getXlatButtonState(MotionEvent event) {
        // remap the back button to the secondary button
        int buttonState = event.getButtonState();
        if ( (buttonState & MotionEvent.BUTTON_BACK) != 0 ){
            buttonState &= ~MotionEvent.BUTTON_BACK;
            buttonState |= MotionEvent.BUTTON_SECONDARY;
        }
        return buttonState;
    }
    
    /**
     * Handles touch-stream events from a mouse. Down and up compare the event's button state, with
     * back mapped to secondary, against m_lastButtonState and send one notification per changed
     * button, in the order primary, secondary, tertiary; move sends the position with the stored
     * bits. It always returns true.
     */
    public boolean onTouchEventMouse(MotionEvent event){
       
    	// The default touch handling runs first, but its result is ignored.
    	super.onTouchEvent(event);
    	
        /* Get the basic info */
        event.getActionIndex();
        int x = (int)event.getX();
        int y = (int)event.getY();
        
		// Other actions, such as cancel, send nothing and leave m_lastButtonState unchanged.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			Log.i("MouseEvent", "QzClientCompositeSurface.onTOuchEventMouse MotionDown : x: " + x + " y: " + y + " ButtonState: " + event.getButtonState() );
			// oldButtonState is a snapshot taken before any bit changes, so each of the three
			// checks compares against the state at the start of the event. Example: old 0 and new
			// primary plus secondary send two downs, primary first.
			int oldButtonState = m_lastButtonState;
            int newButtonState = getXlatButtonState(event);
            if ( hasButtonChangedToDown(oldButtonState, newButtonState, MotionEvent.BUTTON_PRIMARY) ) {
                notifyMotionDown(x, y, 1, MotionEvent.BUTTON_PRIMARY);
                m_lastButtonState |= MotionEvent.BUTTON_PRIMARY;
            }

            if (hasButtonChangedToDown(oldButtonState, newButtonState, MotionEvent.BUTTON_SECONDARY) ) {
                notifyMotionDown(x, y, 1, MotionEvent.BUTTON_SECONDARY);
                m_lastButtonState |= MotionEvent.BUTTON_SECONDARY;
            }

            if (hasButtonChangedToDown(oldButtonState, newButtonState, MotionEvent.BUTTON_TERTIARY) ) {
                notifyMotionDown(x, y, 1, MotionEvent.BUTTON_TERTIARY);
                m_lastButtonState |= MotionEvent.BUTTON_TERTIARY;
            }
		}
            break;

		case MotionEvent.ACTION_UP: 
		{
			// Only buttons recorded as down and now clear send an up; releasing a button that was
			// never recorded sends nothing.
			int oldButtonState = m_lastButtonState;
            int newButtonState = getXlatButtonState(event);
			if (hasButtonChangedToUp(oldButtonState, newButtonState, MotionEvent.BUTTON_PRIMARY) ) {
				notifyMotionUp(x, y, 1, MotionEvent.BUTTON_PRIMARY);
				m_lastButtonState &= ~MotionEvent.BUTTON_PRIMARY;
			}

			if (hasButtonChangedToUp(oldButtonState, newButtonState, MotionEvent.BUTTON_SECONDARY) ) {
				notifyMotionUp(x, y, 1, MotionEvent.BUTTON_SECONDARY);
				m_lastButtonState &= ~MotionEvent.BUTTON_SECONDARY;
			}

			if (hasButtonChangedToUp(oldButtonState, newButtonState, MotionEvent.BUTTON_TERTIARY) ) {
				notifyMotionUp(x, y, 1, MotionEvent.BUTTON_TERTIARY);
				m_lastButtonState &= ~MotionEvent.BUTTON_TERTIARY;
			}
		}
            break;

		case MotionEvent.ACTION_MOVE:
			// Drag moves carry the recorded button bits, not the event's own state, together with
			// the truncated relative axes.
			notifyMotionMove(x, y, (int)event.getAxisValue(AXIS_RELATIVE_X), (int)event.getAxisValue(AXIS_RELATIVE_Y), 1, m_lastButtonState );
			break;

		}

		return true;	
                
    }

    /* \brief  We override the touch event method to handle touchscreen Events (0x00000002)           */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Outside embedded mode the view claims the gesture from its parents and takes focus on
        // the first touch; in embedded mode both are left to the parent.
        if ( ! NZPlayerActivity.mEmbeddedMode ) {
            // we need to disallow the parent to take back the touches from us
            requestDisallowInterceptTouchEvent(true);

            // Touch-mode focusability is switched on only here, since the constructor leaves it
            // off, and requestFocusFromTouch needs it to take focus.
            if ( ! hasFocus() ) {
                setFocusableInTouchMode(true);
                requestFocusFromTouch();
            }
        }

    	// Events whose first pointer is a mouse tool from a pointer or mouse source take the mouse
    	// path and never reach the touch code below.
    	if ((((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)
            || ((event.getSource() & InputDevice.SOURCE_MOUSE) != 0))
            && (event.getPointerCount() > 0 && event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE )) {
        	return onTouchEventMouse(event);
        }
        
        /*! Get num touch events and mask   */
        int nTouches = event.getPointerCount();              // Num Touch events
        int actionMask = event.getActionMasked() ; // Mask as one of the actions
        // The touch type sent to the listener is always 0 from this method.
        int touchType = 0;

        // Computed once for the whole event; the move branch below reports every pointer with this
        // same operation.
        int touchOp = actionToTouchOp(actionMask);

        // flags: 1 is the first pointer, 2 is the last pointer
		if ( actionMask == MotionEvent.ACTION_DOWN || actionMask == MotionEvent.ACTION_UP ) {
			// A down or up concerns exactly one pointer, so flags 3 marks it as both the first and
			// the last of the report.
			int i = event.getActionIndex();
			int id = event.getPointerId(i);
			float x = event.getX(i);
			float y = event.getY(i);
			float pressure = event.getPressure(i);

			if (!mPrefs.isFixedPressureEnabled() || nTouches <= 1 ) {
				notifyTouch(touchType, 3, id, touchOp, (int) x, (int) y, pressure);
			} else {
				notifyTouch(touchType, 3, id, touchOp, (int) x, (int) y, 1);
			}

		}
        else if ( actionMask == MotionEvent.ACTION_POINTER_DOWN || actionMask == MotionEvent.ACTION_POINTER_UP ) {
            // For additional pointers the action index picks the pointer that went down or up; the
            // other pointers are not reported in this event.
            int i = event.getActionIndex();
            int id = event.getPointerId(i);
            float x = event.getX(i);
            float y = event.getY(i);
            float pressure = event.getPressure(i);

            if (!mPrefs.isFixedPressureEnabled() || nTouches <= 1 ) {
                notifyTouch(touchType, 3, id, touchOp, (int) x, (int) y, pressure);
            } else {
                notifyTouch(touchType, 3, id, touchOp, (int) x, (int) y, 1);
            }

        }
		else if ( actionMask == MotionEvent.ACTION_MOVE ) {

			// Every pointer is reported in index order, with flag 1 on the first and 2 on the
			// last. Example: three pointers give flags 1, 0, 2; a single pointer gives 3.
			if(  nTouches > 0 ){

				for ( int idx = 0; idx < nTouches; idx++ ) {

					int flags = 0;
					if (idx == 0)
						flags |= 1;

					if (idx == nTouches - 1)
						flags |= 2;

					int id = event.getPointerId(idx);
					float x = event.getX(idx);
					float y = event.getY(idx);
					float pressure = event.getPressure(idx);
					// With fixed pressure enabled and more than one pointer, each pointer is sent
					// with pressure 1 instead of its measured value; two fingers at 0.4 and 0.6
					// are both sent as 1. A single pointer always keeps its real pressure.
					if (!mPrefs.isFixedPressureEnabled() || nTouches <= 1 ) {
						notifyTouch(touchType, flags, id, touchOp, (int) x, (int) y, pressure);
					} else {
						notifyTouch(touchType, flags, id, touchOp, (int) x, (int) y, 1);
					}

				}
			}
		}

        // Always consumed; cancel and other actions send nothing.
        return true;
    }

    /**
     * Any action not listed, including ACTION_CANCEL, maps to 0, the same value as move.
     */
    public int actionToTouchOp(int actionMask) {
        /*! Translate the action to a TouchOp: 1 is down, 2 is up, 0 is move */
        int touchOp;

        switch( actionMask ) {
            case MotionEvent.ACTION_POINTER_DOWN:

            case MotionEvent.ACTION_DOWN:
                touchOp = 1;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchOp = 2;
                break;

            case MotionEvent.ACTION_MOVE:
                touchOp = 0;
                break;
            default:
                touchOp = 0;
                break;
        }
        return touchOp;

    }
	
	
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){

        // Returning true intercepts every touch before children see it, so media surfaces never
        // receive touch events and all touches reach this view's onTouchEvent.
        return true;
    }

    @Override
    public void onGLSurfaceCreated(Surface surface) {
        // GL surface callbacks are forwarded tagged with this view's client control app id.
        if ( mCompositorListener != null ) {
            mCompositorListener.onCompositorGLSurfaceCreated(mClientCtlAppId, surface);
        }
    }

    @Override
    public void onGLSurfaceChanged(int width, int height) {
        // Size changes are dropped while the standalone player's icon activity is pending, and
        // this class does not resend them later.
        boolean pendingIconActivity = (mContext instanceof NZPlayerActivity) && ((NZPlayerActivity) mContext).IsPendingIconActivity();
        Log.i(TAG, "QzClientCompositeSurface.onGLSurfaceChanged m_bIgnoreLifeCycleUntilIconActivity=" + pendingIconActivity);
        // A dropped size change is not stored, so the compositor only hears of the size again at
        // the next change.
        if ( pendingIconActivity ) {
            return;
        }
        if ( mCompositorListener != null ) {
            mCompositorListener.onCompositorGLSurfaceChanged(mClientCtlAppId, width, height);
        }
    }

    @Override
    public void onGLSurfaceDestroyed() {
        Log.i(TAG, "QzClientCompositeSurface.onGLSurfaceDestroyed");
        // Forwarded only while a compositor listener is set; removeListener stops it.
        if ( mCompositorListener != null ) {
            mCompositorListener.onCompositorGLSurfaceDestroyed(mClientCtlAppId);
        }
    }

    /**
     * Native comparison of two z-order strings; addViewZOrder places the new view beneath an
     * existing one when this returns a negative value.
     */
    private static native int comparePixelSurfAbsZOrder(String zOrder, String zOrder2);

    /**
     * Returns the first controller whose device id matches, or null when the list is null or
     * nothing matches; later duplicates are never used.
     */
    QzClientGameController findGameController(int deviceId) {
        if (mGameControllerList == null)
            return null;
        
        for (QzClientGameController controller : mGameControllerList) {
            if (controller.getDeviceId() == deviceId) {
                return controller;
            }
        }
        
        return null;
    }
    
    /**
     * historyPos is an index into the event's history, or -1 for the current sample; both go
     * unchanged to the controller with the shared axis map, and events from unknown devices are
     * ignored.
     */
    private void processJoystickInput(MotionEvent event, int historyPos)
    {
        QzClientGameController controller = findGameController(event.getDeviceId());

        if ( controller != null)
            controller.handleAxisInput(event, historyPos, mLastGameControllerAxisValues, this);
    }

    @Override
    public void notifyMotionUp( int x, int y, final int toolType, final int buttonState ){

        // The position is stored before the enabled check, so the mouse BACK mapping uses the
        // latest position even when this event is dropped.
        mMouseX = x;
        mMouseY = y;
        if ( checkInputEnabled() == false ){
            return;
        }

        if (mInputListener != null)
            mInputListener.notifyMotionUp( iScaleX( x ), iScaleY( y ), toolType, buttonState );

    }

    @Override
    public void notifyMotionDown( int x, int y, final int toolType, final int buttonState ){

        // Same order as notifyMotionUp: remember the position, check input, then forward the
        // scaled position.
        mMouseX = x;
        mMouseY = y;
        if ( checkInputEnabled() == false ){
            return;
        }

        if (mInputListener != null)
            mInputListener.notifyMotionDown( iScaleX( x ), iScaleY( y ), toolType, buttonState );

    }

    @Override
    public void notifyMotionMove( int x, int y, final int relativeX, final int relativeY, final int toolType, final int buttonState ){

        mMouseX = x;
        mMouseY = y;
        
        if ( checkInputEnabled() == false ){
            return;
        }

        // Relative movement is forwarded without scaling, unlike the absolute position.
        if (mInputListener != null)
            mInputListener.notifyMotionMove( iScaleX( x ), iScaleY( y ), relativeX, relativeY, toolType, buttonState );

    }

    @Override
    public void notifyMotionScroll( int x, int y, final int direction ){
        // Scroll also updates the remembered position used for the mouse BACK mapping.
        mMouseX = x;
        mMouseY = y;
        if ( checkInputEnabled() == false ){
            return;
        }

        if (mInputListener != null)
            mInputListener.notifyMotionScroll( iScaleX( x ), iScaleY( y ), direction );

    }

    /** \brief notifyTouch            **/
    /** touchOp: 2 is up, 0 is move, 1 is down    */
    @Override
    public void notifyTouch(int touchtype, int flags, int pointerIndex, int touchOp, int x, int y, double pressure ){

        // Touch positions are not stored in mMouseX and mMouseY, so touches never move the mouse
        // BACK position.
        if ( checkInputEnabled() == false ){
            return;
        }

        if (mInputListener != null)
            mInputListener.notifyTouch(touchtype, flags, pointerIndex, touchOp, iScaleX( x ), iScaleY( y ), pressure);

    }

    /** notifyKeyUp          **/
    @Override
    public void notifyKeyUp(int keyCode, int metaState ){
        // Key events are logged even when input is disabled, then dropped by the check.
        Log.i(TAG, "QzClientCompositeSurface.notifyKeyUp keycode="+keyCode+", metaState="+metaState);
        if ( checkInputEnabled() == false ){
            return;
        }

        if (mInputListener != null)
            mInputListener.notifyKeyUp(keyCode, metaState );

    }

    /*\brief notifyKeyDown                 */
    @Override
    public void notifyKeyDown(int keyCode, int metaState ){
        // Same rule as notifyKeyUp; the synthesized HOME press from onKeyLongPress passes through
        // here too.
        Log.i(TAG, "QzClientCompositeSurface.notifyKeyDown keycode="+keyCode+", metaState="+metaState);

        if ( checkInputEnabled() == false ){
            return;
        }

        if (mInputListener != null)
            mInputListener.notifyKeyDown(keyCode, metaState );

    }

    @Override
    public void notifyBackButton(){
        // Nothing in this class calls this; it forwards to the listener under the same enabled
        // rule.
        Log.i(TAG, "QzClientCompositeSurface.notifyBackButton");

        if ( checkInputEnabled() == false ){
            return;
        }

        if (mInputListener != null)
            mInputListener.notifyBackButton();
    }

    @Override
    public void notifyBackPreIme(){

        // Reached from onKeyPreIme for BACK; when input is disabled the call is dropped and focus
        // is requested instead.
        if ( checkInputEnabled() == false ){
            return;
        }

        if (mInputListener != null)
            mInputListener.notifyBackPreIme();

    }

    @Override
    public void notifyJoystickButton( int eventSource, long timeStamp, boolean mouseMode ){

        // Controllers receive this view as a listener argument; events sent through it pass the
        // same enabled check as direct input.
        if ( checkInputEnabled() == false ){
            return;
        }

        if (mInputListener != null)
            mInputListener.notifyJoystickButton( eventSource, timeStamp, mouseMode );
    }

    @Override
    public void notifyJoystickMotion( int clientCtlAppId, long qzWhen, int pxButtonState ){

        // The client control app id is passed through as given rather than replaced by
        // mClientCtlAppId.
        if ( checkInputEnabled() == false ){
            return;
        }

        if (mInputListener != null)
            mInputListener.notifyJoystickMotion(clientCtlAppId, qzWhen, pxButtonState);

    }

    /*     \brief checks if the input is enabled, if not it logs and requests input focus            */
    private boolean checkInputEnabled(){

        // This does not change mInputEnabled; it only asks the focus listener for focus, and the
        // current event is dropped either way, so only events after enableInput get through.
        boolean retval = mInputEnabled;

        if ( retval == false ) {

            Log.i(TAG, "QzClientCompositeSurface.checkInputEnabled InputFocus is not" +
                    " enabled. Enabling it." +
                    " ClientCtlAppId: " + mClientCtlAppId);

            if (mInputFocusListener != null)
                mInputFocusListener.onRxInputFocus(mClientCtlAppId);
        }

        return retval;
    }

    /**
     * When true, onKeyDown and onKeyUp forward non-gamepad keys regardless of their source bits.
     */
    public void setPhysicalKeyboard(boolean keyboardPresent) {
        mHasPhysicalKeyboard = keyboardPresent;
    }

    /**
     * True only between the forwarding of a key event and the next key callback, since each
     * onKeyDown and onKeyUp clears it first.
     */
    public boolean keyNotificationViaKeyEvent() {
        return mkeyNotificationViaKeyEvent;
    }


    /* handy lookups for keycode, metastate and inputdevice */
    public static final String keyEventFlagsToString(int keyEventFlags){
        // Builds a comma-separated list of flag names in a fixed check order, not in bit order;
        // unlisted flags are left out and no flags give an empty string. Example:
        // FLAG_SOFT_KEYBOARD with FLAG_KEEP_TOUCH_MODE gives "KEEP_TOUCH_MODE, SOFT_KEYBOARD".
        String mask="";
        if ( (keyEventFlags&KeyEvent.FLAG_CANCELED)==KeyEvent.FLAG_CANCELED ) {
            mask += "CANCELED";
            keyEventFlags&=~KeyEvent.FLAG_CANCELED;
        }
        if ( (keyEventFlags&KeyEvent.FLAG_CANCELED_LONG_PRESS)==KeyEvent.FLAG_CANCELED_LONG_PRESS ) {
            if ( mask.length() != 0 ) mask += ", ";
            mask += "CANCELED_LONG_PRESS";
            keyEventFlags&=~KeyEvent.FLAG_CANCELED_LONG_PRESS;
        }
        if ( (keyEventFlags&KeyEvent.FLAG_EDITOR_ACTION)==KeyEvent.FLAG_EDITOR_ACTION ) {
            if ( mask.length() != 0 ) mask += ", ";
            mask += "EDITOR_ACTION";
            keyEventFlags&=~KeyEvent.FLAG_EDITOR_ACTION;
        }
        if ( (keyEventFlags&KeyEvent.FLAG_FALLBACK)==KeyEvent.FLAG_FALLBACK ) {
            if ( mask.length() != 0 ) mask += ", ";
            mask += "FALLBACK";
            keyEventFlags&=~KeyEvent.FLAG_FALLBACK;
        }
        if ( (keyEventFlags&KeyEvent.FLAG_FROM_SYSTEM)==KeyEvent.FLAG_FROM_SYSTEM ) {
            if ( mask.length() != 0 ) mask += ", ";
            mask += "FROM_SYSTEM";
            keyEventFlags&=~KeyEvent.FLAG_FROM_SYSTEM;
        }
        if ( (keyEventFlags&KeyEvent.FLAG_KEEP_TOUCH_MODE)==KeyEvent.FLAG_KEEP_TOUCH_MODE ) {
            if ( mask.length() != 0 ) mask += ", ";
            mask += "KEEP_TOUCH_MODE";
            keyEventFlags&=~KeyEvent.FLAG_KEEP_TOUCH_MODE;
        }
        if ( (keyEventFlags&KeyEvent.FLAG_LONG_PRESS)==KeyEvent.FLAG_LONG_PRESS ) {
            if ( mask.length() != 0 ) mask += ", ";
            mask += "LONG_PRESS";
            keyEventFlags&=~KeyEvent.FLAG_LONG_PRESS;
        }
        if ( (keyEventFlags&KeyEvent.FLAG_SOFT_KEYBOARD)==KeyEvent.FLAG_SOFT_KEYBOARD ) {
            if ( mask.length() != 0 ) mask += ", ";
            mask += "SOFT_KEYBOARD";
            keyEventFlags&=~KeyEvent.FLAG_SOFT_KEYBOARD;
        }
        if ( (keyEventFlags&KeyEvent.FLAG_TRACKING)==KeyEvent.FLAG_TRACKING ) {
            if ( mask.length() != 0 ) mask += ", ";
            mask += "TRACKING";
            keyEventFlags&=~KeyEvent.FLAG_TRACKING;
        }
        if ( (keyEventFlags&KeyEvent.FLAG_VIRTUAL_HARD_KEY)==KeyEvent.FLAG_VIRTUAL_HARD_KEY ) {
            if ( mask.length() != 0 ) mask += ", ";
            mask += "VIRTUAL_HARD_KEY";
            keyEventFlags&=~KeyEvent.FLAG_VIRTUAL_HARD_KEY;
        }
        if ( (keyEventFlags&KeyEvent.FLAG_WOKE_HERE)==KeyEvent.FLAG_WOKE_HERE ) {
            if ( mask.length() != 0 ) mask += ", ";
            mask += "WOKE_HERE";
        }
        return mask;
    }

    /**
     * Splits a source into class bits and device bits, names each group, and joins them as the
     * device names followed by " InputClass: " and the class names. It also logs the raw value on
     * every call, which includes each key log line in this class.
     */
    public static final String inputSourceToString(int inputsource){
        String deviceSourceStr="";
        String classStr="";
        int anyClass = inputsource&InputDevice.SOURCE_CLASS_MASK;
        Log.i(TAG, "QzClientCompositeSurface.inputSourceToString inputsource = 0x="+Integer.toHexString(inputsource)
                +"  InputClass = 0x"+Integer.toHexString(anyClass));
        // From here inputsource holds only device bits; the class part is kept in anyClass.
        inputsource &= (~InputDevice.SOURCE_CLASS_MASK); // clear class bits
        // No device bits at all prints UNKNOWN.
        if ( inputsource == 0) {
            deviceSourceStr += "UNKNOWN";
        }
        else if ( inputsource == InputDevice.SOURCE_ANY ){
            deviceSourceStr += "ANY";
        }
        else {
            /* fixup for duplicates */
            int mask;

            // Each test matches if any bit of its mask is still present and then clears those
            // bits, so a name checked earlier can take bits that a later name also tests.
            if ( (0x0000c002&inputsource) != 0 ) {
                mask = 0x0000c002;
                deviceSourceStr += "BLUETOOTH_STYLUS";
                inputsource&=(~mask);
            }
            if ( (0x00000201&inputsource) != 0 ) {
                mask = 0x00000201;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "DPAD";
                inputsource&=(~mask);
            }
            if ( (0x00000401&inputsource) != 0 ) {
                mask = 0x00000401;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "GAMEPAD";
                inputsource&=(~mask);
            }
            if ( (0x02000001&inputsource) != 0 ) {
                // This block and the next AND with the mask as written rather than its inverse, so
                // the value is written already inverted.
                mask = 0xfdfffffe;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "HDMI";
                inputsource&=(mask);
            }
            if ( (0x01000010&inputsource) != 0 ) {
                mask = 0xfeffffef;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "JOYSTICK";
                inputsource&=(mask);
            }
            if ( (0x00000101&inputsource) != 0 ) {
                mask = 0x00000101;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "KEYBOARD";
                inputsource&=(~mask);
            }
            if ( (0x00002002&inputsource) != 0 ) {
                mask = 0x00002002;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "MOUSE";
                inputsource&=(~mask);
            }
            if ( (0x00020004&inputsource) != 0 ) {
                mask = 0x00020004;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "MOUSE_RELATIVE";
                inputsource&=(~mask);
            }
            if ( (0x00400000&inputsource) != 0 ) {
                mask = 0x00400000;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "ROTARY_ENCODER";
                inputsource&=(~mask);
            }
            if ( (0x00004002&inputsource) != 0 ) {
                mask = 0x00004002;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "STYLUS";
                inputsource&=(~mask);
            }
            if ( (0x00100008&inputsource) != 0 ) {
                mask = 0x00100008;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "TOUCHPAD";
                inputsource&=(~mask);
            }
            if ( (0x00001002&inputsource) != 0 ) {
                mask = 0x00001002;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "TOUCHSCREEN";
                inputsource&=(~mask);
            }
            if ( (0x00200000&inputsource) != 0 ) {
                mask = 0x00200000;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "TOUCH_NAVIGATION";
                inputsource&=(~mask);
            }
            if ( (0x00010004&inputsource) != 0 ) {
                mask = 0x00010004;
                if ( deviceSourceStr.length() != 0 ) deviceSourceStr += ", ";
                deviceSourceStr += "TRACKBALL";
                inputsource&=(~mask);
            }
        }

        // Class bits are named in a fixed order and cleared as named; any bits left over are
        // printed in hex after the known names.
        if ( anyClass == InputDevice.SOURCE_CLASS_NONE )  {
            classStr += "NONE";
        }
        else {
            if ( (InputDevice.SOURCE_CLASS_BUTTON&anyClass) != 0 ) {
                if ( classStr.length() != 0 ) classStr += ", ";
                classStr += "BUTTON";
                anyClass &= ~InputDevice.SOURCE_CLASS_BUTTON;
            }

            if ( (InputDevice.SOURCE_CLASS_JOYSTICK&anyClass) != 0 ) {
                if ( classStr.length() != 0 ) classStr += ", ";
                classStr += "JOYSTICK";
                anyClass &= ~InputDevice.SOURCE_CLASS_JOYSTICK;
            }

            if ( (InputDevice.SOURCE_CLASS_POINTER&anyClass) != 0 ) {
                if ( classStr.length() != 0 ) classStr += ", ";
                classStr += "POINTER";
                anyClass &= ~InputDevice.SOURCE_CLASS_POINTER;
            }

            if ( (InputDevice.SOURCE_CLASS_POSITION&anyClass) != 0 ) {
                if ( classStr.length() != 0 ) classStr += ", ";
                classStr += "POSITION";
                anyClass &= ~InputDevice.SOURCE_CLASS_POSITION;
            }

            if ( (InputDevice.SOURCE_CLASS_TRACKBALL&anyClass) != 0 ) {
                if ( classStr.length() != 0 ) classStr += ", ";
                classStr += "POSITION";
                anyClass &= ~InputDevice.SOURCE_CLASS_TRACKBALL;
            }

            if ( anyClass != 0 ) {
                if ( classStr.length() != 0 ) classStr += ", ";
                classStr += " UnknownClass 0x"+Integer.toHexString(anyClass);
            }
        }

        if ( classStr.length() == 0 ) {
            return deviceSourceStr.trim();
        }
        // Example: device bits named KEYBOARD with class bits naming BUTTON give "KEYBOARD
        // InputClass: BUTTON".
        return deviceSourceStr.trim() + " InputClass: " + classStr.trim();
    }



     /**
     *
     * generates our output string of keycode to human-friendly string
     */
    public static final String keyCodeToString (int keycode, int metastate ) {
        // Maps a key code to a log label. Letters, digits and punctuation choose one of two
        // characters by SHIFT_UP, and unlisted codes give "UNKNOWN Key 0x" plus the hex code, e.g.
        // 300 gives "UNKNOWN Key 0x12c". Fixed labels are padded with spaces that trim() removes
        // on return.
        String keyStr = "KEY_#                       ";

        // SHIFT_UP is true when metastate shares any bit with either mask; it picks the first
        // character of each two-way choice below.
        boolean SHIFT_UP = ( (metastate&0x3b) != 0 ) || ( (metastate&0x3c) != 0 );

        switch (keycode) {
            case KeyEvent.KEYCODE_UNKNOWN:
                keyStr = "KEY_UNKNOWN                 ";
                break;
            case KeyEvent.KEYCODE_SOFT_LEFT:
                keyStr = "KEY_SOFT_LEFT               ";
                break;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                keyStr = "KEY_SOFT_RIGHT              ";
                break;
            case KeyEvent.KEYCODE_HOME:
                keyStr = "KEY_HOME                    ";
                break;
            case KeyEvent.KEYCODE_BACK:
                keyStr = "KEY_BACK                    ";
                break;
            case KeyEvent.KEYCODE_CALL:
                keyStr = "KEY_CALL                    ";
                break;
            case KeyEvent.KEYCODE_ENDCALL:
                keyStr = "KEY_ENDCALL                 ";
                break;
            // Example for the digit keys: with SHIFT_UP true KEYCODE_1 logs "KEY_1", otherwise
            // "KEY_!".
            case KeyEvent.KEYCODE_0:
                keyStr = "KEY_"+ (SHIFT_UP ? "0" : ")");
                break;
            case KeyEvent.KEYCODE_1:
                keyStr = "KEY_"+ (SHIFT_UP ? "1" : "!");
                break;
            case KeyEvent.KEYCODE_2:
                keyStr = "KEY_"+ (SHIFT_UP ? "2" : "@");
                break;
            case KeyEvent.KEYCODE_3:
                keyStr = "KEY_"+ (SHIFT_UP ? "3" : "#");
                break;
            case KeyEvent.KEYCODE_4:
                keyStr = "KEY_"+ (SHIFT_UP ? "4" : "$");
                break;
            case KeyEvent.KEYCODE_5:
                keyStr = "KEY_"+ (SHIFT_UP ? "5" : "%");
                break;
            case KeyEvent.KEYCODE_6:
                keyStr = "KEY_"+ (SHIFT_UP ? "6" : "^");
                break;
            case KeyEvent.KEYCODE_7:
                keyStr = "KEY_"+ (SHIFT_UP ? "7" : "&");
                break;
            case KeyEvent.KEYCODE_8:
                keyStr = "KEY_"+ (SHIFT_UP ? "8" : "*");
                break;
            case KeyEvent.KEYCODE_9:
                keyStr = "KEY_"+ (SHIFT_UP ? "9" : "(");
                break;
            case KeyEvent.KEYCODE_STAR: // KEYCODE_*
                keyStr = "KEY_*                       ";
                break;
            // KEYCODE_POUND and KEYCODE_NUM share one label.
            case KeyEvent.KEYCODE_POUND: // KEYCODE_#
            case KeyEvent.KEYCODE_NUM:
                keyStr = "KEY_#                       ";
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                keyStr = "KEY_DPAD_UP                 ";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyStr = "KEY_DPAD_DOWN               ";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyStr = "KEY_DPAD_LEFT               ";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyStr = "KEY_DPAD_RIGHT              ";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                keyStr = "KEY_DPAD_CENTER             ";
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                keyStr = "KEY_VOLUME_UP               ";
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                keyStr = "KEY_VOLUME_DOWN             ";
                break;
            case KeyEvent.KEYCODE_POWER:
                keyStr = "KEY_POWER                   ";
                break;
            case KeyEvent.KEYCODE_CAMERA:
                keyStr = "KEY_CAMERA                  ";
                break;
            case KeyEvent.KEYCODE_CLEAR:
                keyStr = "KEY_CLEAR                   ";
                break;
            // Letter keys follow the same two-way pattern: with SHIFT_UP true KEYCODE_A logs
            // "KEY_A", otherwise "KEY_a".
            case KeyEvent.KEYCODE_A:
                keyStr = "KEY_"+ (SHIFT_UP ? "A" : "a");
                break;
            case KeyEvent.KEYCODE_B:
                keyStr = "KEY_"+ (SHIFT_UP ? "B" : "b");
                break;
            case KeyEvent.KEYCODE_C:
                keyStr = "KEY_"+ (SHIFT_UP ? "C" : "c");
                break;
            case KeyEvent.KEYCODE_D:
                 keyStr = "KEY_"+ (SHIFT_UP ? "D" : "d");
                 break;
            case KeyEvent.KEYCODE_E:
                 keyStr = "KEY_"+ (SHIFT_UP ? "E" : "e");
                 break;
            case KeyEvent.KEYCODE_F:
                 keyStr = "KEY_"+ (SHIFT_UP ? "F" : "f");
                 break;
            case KeyEvent.KEYCODE_G:
                 keyStr = "KEY_"+ (SHIFT_UP ? "G" : "g");
                 break;
            case KeyEvent.KEYCODE_H:
                 keyStr = "KEY_"+ (SHIFT_UP ? "H" : "h");
                 break;
            case KeyEvent.KEYCODE_I:
                 keyStr = "KEY_"+ (SHIFT_UP ? "I" : "i");
                 break;
            case KeyEvent.KEYCODE_J:
                 keyStr = "KEY_"+ (SHIFT_UP ? "J" : "j");
                 break;
            case KeyEvent.KEYCODE_K:
                 keyStr = "KEY_"+ (SHIFT_UP ? "K" : "k");
                 break;
            case KeyEvent.KEYCODE_L:
                 keyStr = "KEY_"+ (SHIFT_UP ? "L" : "l");
                 break;
            case KeyEvent.KEYCODE_M:
                 keyStr = "KEY_"+ (SHIFT_UP ? "M" : "m");
                 break;
            case KeyEvent.KEYCODE_N:
                 keyStr = "KEY_"+ (SHIFT_UP ? "N" : "n");
                 break;
            case KeyEvent.KEYCODE_O:
                 keyStr = "KEY_"+ (SHIFT_UP ? "O" : "o");
                 break;
            case KeyEvent.KEYCODE_P:
                 keyStr = "KEY_"+ (SHIFT_UP ? "P" : "p");
                 break;
            case KeyEvent.KEYCODE_Q:
                 keyStr = "KEY_"+ (SHIFT_UP ? "Q" : "q");
                 break;
            case KeyEvent.KEYCODE_R:
                 keyStr = "KEY_"+ (SHIFT_UP ? "R" : "r");
                 break;
            case KeyEvent.KEYCODE_S:
                 keyStr = "KEY_"+ (SHIFT_UP ? "S" : "s");
                 break;
            case KeyEvent.KEYCODE_T:
                 keyStr = "KEY_"+ (SHIFT_UP ? "T" : "t");
                 break;
            case KeyEvent.KEYCODE_U:
                 keyStr = "KEY_"+ (SHIFT_UP ? "U" : "u");
                 break;
            case KeyEvent.KEYCODE_V:
                 keyStr = "KEY_"+ (SHIFT_UP ? "V" : "v");
                 break;
            case KeyEvent.KEYCODE_W:
                 keyStr = "KEY_"+ (SHIFT_UP ? "W" : "w");
                 break;
            case KeyEvent.KEYCODE_X:
                 keyStr = "KEY_"+ (SHIFT_UP ? "X" : "x");
                 break;
            case KeyEvent.KEYCODE_Y:
                 keyStr = "KEY_"+ (SHIFT_UP ? "Y" : "y");
                 break;
            case KeyEvent.KEYCODE_Z:
                 keyStr = "KEY_"+ (SHIFT_UP ? "Z" : "z");
                 break;
            // Punctuation keys also pick one of two characters by SHIFT_UP, as the digits do.
            case KeyEvent.KEYCODE_COMMA:
                 keyStr = "KEY_"+ (SHIFT_UP ? "," : "<");
                 break;
            case KeyEvent.KEYCODE_PERIOD:
                 keyStr = "KEY_"+ (SHIFT_UP ? "." : ">");
                 break;
            case KeyEvent.KEYCODE_ALT_LEFT:
                 keyStr = "KEY_ALT_LEFT                ";
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
                 keyStr = "KEY_ALT_RIGHT               ";
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                 keyStr = "KEY_SHIFT_LEFT              ";
                break;
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                 keyStr = "KEY_SHIFT_RIGHT             ";
                break;
            case KeyEvent.KEYCODE_TAB:
                keyStr = "KEY_TAB                     ";
                break;
            case KeyEvent.KEYCODE_SPACE:
                keyStr = "KEY_SPACE                   ";
                break;
            case KeyEvent.KEYCODE_SYM:
                keyStr = "KEY_SYM                     ";
                break;
            case KeyEvent.KEYCODE_EXPLORER:
                keyStr = "KEY_EXPLORER                ";
                break;
            case KeyEvent.KEYCODE_ENVELOPE:
                keyStr = "KEY_ENVELOPE                ";
                break;
            case KeyEvent.KEYCODE_ENTER:
                keyStr = "KEY_ENTER                   ";
                break;
            case KeyEvent.KEYCODE_DEL:
                keyStr = "KEY_DEL                     ";
                break;
            case KeyEvent.KEYCODE_GRAVE:
                keyStr = "KEY_GRAVE                   ";
                break;
            case KeyEvent.KEYCODE_MINUS:
                keyStr = "KEY_"+ (SHIFT_UP ? "-" : "_");
                break;
            case KeyEvent.KEYCODE_EQUALS:
                keyStr = "KEY_"+ (SHIFT_UP ? "=" : "+");
                break;
            case KeyEvent.KEYCODE_LEFT_BRACKET:
                keyStr = "KEY_"+ (SHIFT_UP ? "[" : "{");
                break;
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                keyStr = "KEY_"+ (SHIFT_UP ? "]" : "}");
                break;
            case KeyEvent.KEYCODE_BACKSLASH:
                keyStr = "KEY_"+ (SHIFT_UP ? "\"" : "|");
                break;
            case KeyEvent.KEYCODE_SEMICOLON:
                keyStr = "KEY_"+ (SHIFT_UP ? ";" : ":");
                break;
            case KeyEvent.KEYCODE_APOSTROPHE:
                keyStr = "KEY_"+ (SHIFT_UP ? "'" : "\"");
                break;
            case KeyEvent.KEYCODE_SLASH:
                keyStr = "KEY_"+ (SHIFT_UP ? "/" : "?");
                break;
            case KeyEvent.KEYCODE_AT: // KEYCODE_@
                keyStr = "KEY_@                       ";
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                keyStr = "KEY_HEADSETHOOK             ";
                break;
            case KeyEvent.KEYCODE_FOCUS:
                keyStr = "KEY_FOCUS                   ";
                break;
            case KeyEvent.KEYCODE_PLUS:
                keyStr = "KEY_+                       ";
                break;
            case KeyEvent.KEYCODE_MENU:
                keyStr = "KEY_MENU                    ";
                break;
            case KeyEvent.KEYCODE_NOTIFICATION:
                keyStr = "KEY_NOTIFICATION            ";
                break;
            case KeyEvent.KEYCODE_SEARCH:
                keyStr = "KEY_SEARCH                  ";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                keyStr = "KEY_MEDIA_PLAY_PAUSE        ";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                keyStr = "KEY_MEDIA_STOP              ";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                keyStr = "KEY_MEDIA_NEXT              ";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                keyStr = "KEY_MEDIA_PREVIOUS          ";
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                keyStr = "KEY_MEDIA_REWIND            ";
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                keyStr = "KEY_MEDIA_FAST_FORWARD      ";
                break;
            case KeyEvent.KEYCODE_MUTE:
                keyStr = "KEY_MUTE                    ";
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                keyStr = "KEY_PAGE_UP                 ";
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                keyStr = "KEY_PAGE_DOWN               ";
                break;
            case KeyEvent.KEYCODE_PICTSYMBOLS:
                keyStr = "KEY_PICTSYMBOLS             ";
                break;
            case KeyEvent.KEYCODE_SWITCH_CHARSET:
                keyStr = "KEY_SWITCH_CHARSET          ";
                break;
            // Gamepad buttons use fixed labels with no meta-state choice.
            case KeyEvent.KEYCODE_BUTTON_A:
                keyStr = "KEY_BUTTON_A                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                keyStr = "KEY_BUTTON_B                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_C:
                keyStr = "KEY_BUTTON_C                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                keyStr = "KEY_BUTTON_X                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                keyStr = "KEY_BUTTON_Y                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_Z:
                keyStr = "KEY_BUTTON_Z                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                keyStr = "KEY_BUTTON_L1               ";
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                keyStr = "KEY_BUTTON_R1               ";
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                keyStr = "KEY_BUTTON_L2               ";
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                keyStr = "KEY_BUTTON_R2               ";
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                keyStr = "KEY_BUTTON_THUMBL           ";
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                keyStr = "KEY_BUTTON_THUMBR           ";
                break;
            case KeyEvent.KEYCODE_BUTTON_START:
                keyStr = "KEY_BUTTON_START            ";
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                keyStr = "KEY_BUTTON_SELECT           ";
                break;
            case KeyEvent.KEYCODE_BUTTON_MODE:
                keyStr = "KEY_BUTTON_MODE             ";
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                keyStr = "KEY_ESCAPE                  ";
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                keyStr = "KEY_FORWARD_DEL             ";
                break;
            case KeyEvent.KEYCODE_CTRL_LEFT:
                keyStr = "KEY_CTRL_LEFT               ";
                break;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                keyStr = "KEY_CTRL_RIGHT              ";
                break;
            case KeyEvent.KEYCODE_CAPS_LOCK:
                keyStr = "KEY_CAPS_LOCK               ";
                break;
            case KeyEvent.KEYCODE_SCROLL_LOCK:
                keyStr = "KEY_SCROLL_LOCK             ";
                break;
            case KeyEvent.KEYCODE_META_LEFT:
                keyStr = "KEY_META_LEFT               ";
                break;
            case KeyEvent.KEYCODE_META_RIGHT:
                keyStr = "KEY_META_RIGHT              ";
                break;
            case KeyEvent.KEYCODE_FUNCTION:
                keyStr = "KEY_FUNCTION                ";
                break;
            case KeyEvent.KEYCODE_SYSRQ:
                keyStr = "KEY_SYSRQ                   ";
                break;
            case KeyEvent.KEYCODE_BREAK:
                keyStr = "KEY_BREAK                   ";
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                keyStr = "KEY_MOVE_HOME               ";
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                keyStr = "KEY_MOVE_END                ";
                break;
            case KeyEvent.KEYCODE_INSERT:
                keyStr = "KEY_INSERT                  ";
                break;
            case KeyEvent.KEYCODE_FORWARD:
                keyStr = "KEY_FORWARD                 ";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                keyStr = "KEY_MEDIA_PLAY              ";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                keyStr = "KEY_MEDIA_PAUSE             ";
                break;
            case KeyEvent.KEYCODE_MEDIA_CLOSE:
                keyStr = "KEY_MEDIA_CLOSE             ";
                break;
            case KeyEvent.KEYCODE_MEDIA_EJECT:
                keyStr = "KEY_MEDIA_EJECT             ";
                break;
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                keyStr = "KEY_MEDIA_RECORD            ";
                break;
            // Function keys use fixed labels; meta state does not affect them.
            case KeyEvent.KEYCODE_F1:
                keyStr = "KEY_F1                      ";
                break;
            case KeyEvent.KEYCODE_F2:
                keyStr = "KEY_F2                      ";
                break;
            case KeyEvent.KEYCODE_F3:
                keyStr = "KEY_F3                      ";
                break;
            case KeyEvent.KEYCODE_F4:
                keyStr = "KEY_F4                      ";
                break;
            case KeyEvent.KEYCODE_F5:
                keyStr = "KEY_F5                      ";
                break;
            case KeyEvent.KEYCODE_F6:
                keyStr = "KEY_F6                      ";
                break;
            case KeyEvent.KEYCODE_F7:
                keyStr = "KEY_F7                      ";
                break;
            case KeyEvent.KEYCODE_F8:
                keyStr = "KEY_F8                      ";
                break;
            case KeyEvent.KEYCODE_F9:
                keyStr = "KEY_F9                      ";
                break;
            case KeyEvent.KEYCODE_F10:
                keyStr = "KEY_F10                     ";
                break;
            case KeyEvent.KEYCODE_F11:
                keyStr = "KEY_F11                     ";
                break;
            case KeyEvent.KEYCODE_F12:
                keyStr = "KEY_F12                     ";
                break;
            case KeyEvent.KEYCODE_NUM_LOCK:
                keyStr = "KEY_NUM_LOCK                ";
                break;
            // Numeric keypad keys keep one label whatever the meta state.
            case KeyEvent.KEYCODE_NUMPAD_0:
                keyStr = "KEY_NUMPAD_0                ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_1:
                keyStr = "KEY_NUMPAD_1                ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_2:
                keyStr = "KEY_NUMPAD_2                ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_3:
                keyStr = "KEY_NUMPAD_3                ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_4:
                keyStr = "KEY_NUMPAD_4                ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_5:
                keyStr = "KEY_NUMPAD_5                ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_6:
                keyStr = "KEY_NUMPAD_6                ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_7:
                keyStr = "KEY_NUMPAD_7                ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_8:
                keyStr = "KEY_NUMPAD_8                ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_9:
                keyStr = "KEY_NUMPAD_9                ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                keyStr = "KEY_NUMPAD_DIVIDE           ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                keyStr = "KEY_NUMPAD_MULTIPLY         ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                keyStr = "KEY_NUMPAD_SUBTRACT         ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                keyStr = "KEY_NUMPAD_ADD              ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                keyStr = "KEY_NUMPAD_DOT              ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_COMMA:
                keyStr = "KEY_NUMPAD_COMMA            ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                keyStr = "KEY_NUMPAD_ENTER            ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_EQUALS:
                keyStr = "KEY_NUMPAD_EQUALS           ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN:
                keyStr = "KEY_NUMPAD_LEFT_PAREN       ";
                break;
            case KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN:
                keyStr = "KEY_NUMPAD_RIGHT_PAREN      ";
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                keyStr = "KEY_VOLUME_MUTE             ";
                break;
            case KeyEvent.KEYCODE_INFO:
                keyStr = "KEY_INFO                    ";
                break;
            case KeyEvent.KEYCODE_CHANNEL_UP:
                keyStr = "KEY_CHANNEL_UP              ";
                break;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                keyStr = "KEY_CHANNEL_DOWN            ";
                break;
            case KeyEvent.KEYCODE_ZOOM_IN:
                keyStr = "KEY_ZOOM_IN                 ";
                break;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                keyStr = "KEY_ZOOM_OUT                ";
                break;
            case KeyEvent.KEYCODE_TV:
                keyStr = "KEY_TV                      ";
                break;
            case KeyEvent.KEYCODE_WINDOW:
                keyStr = "KEY_WINDOW                  ";
                break;
            case KeyEvent.KEYCODE_GUIDE:
                keyStr = "KEY_GUIDE                   ";
                break;
            case KeyEvent.KEYCODE_DVR:
                keyStr = "KEY_DVR                     ";
                break;
            case KeyEvent.KEYCODE_BOOKMARK:
                keyStr = "KEY_BOOKMARK                ";
                break;
            case KeyEvent.KEYCODE_CAPTIONS:
                keyStr = "KEY_CAPTIONS                ";
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                keyStr = "KEY_SETTINGS                ";
                break;
            case KeyEvent.KEYCODE_TV_POWER:
                keyStr = "KEY_TV_POWER                ";
                break;
            case KeyEvent.KEYCODE_TV_INPUT:
                keyStr = "KEY_TV_INPUT                ";
                break;
            case KeyEvent.KEYCODE_STB_POWER:
                keyStr = "KEY_STB_POWER               ";
                break;
            case KeyEvent.KEYCODE_STB_INPUT:
                keyStr = "KEY_STB_INPUT               ";
                break;
            case KeyEvent.KEYCODE_AVR_POWER:
                keyStr = "KEY_AVR_POWER               ";
                break;
            case KeyEvent.KEYCODE_AVR_INPUT:
                keyStr = "KEY_AVR_INPUT               ";
                break;
            case KeyEvent.KEYCODE_PROG_RED:
                keyStr = "KEY_PROG_RED                ";
                break;
            case KeyEvent.KEYCODE_PROG_GREEN:
                keyStr = "KEY_PROG_GREEN              ";
                break;
            case KeyEvent.KEYCODE_PROG_YELLOW:
                keyStr = "KEY_PROG_YELLOW             ";
                break;
            case KeyEvent.KEYCODE_PROG_BLUE:
                keyStr = "KEY_PROG_BLUE               ";
                break;
            case KeyEvent.KEYCODE_APP_SWITCH:
                keyStr = "KEY_APP_SWITCH              ";
                break;
            // Numbered generic gamepad buttons use fixed labels.
            case KeyEvent.KEYCODE_BUTTON_1:
                keyStr = "KEY_BUTTON_1                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_2:
                keyStr = "KEY_BUTTON_2                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_3:
                keyStr = "KEY_BUTTON_3                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_4:
                keyStr = "KEY_BUTTON_4                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_5:
                keyStr = "KEY_BUTTON_5                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_6:
                keyStr = "KEY_BUTTON_6                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_7:
                keyStr = "KEY_BUTTON_7                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_8:
                keyStr = "KEY_BUTTON_8                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_9:
                keyStr = "KEY_BUTTON_9                ";
                break;
            case KeyEvent.KEYCODE_BUTTON_10:
                keyStr = "KEY_BUTTON_10               ";
                break;
            case KeyEvent.KEYCODE_BUTTON_11:
                keyStr = "KEY_BUTTON_11               ";
                break;
            case KeyEvent.KEYCODE_BUTTON_12:
                keyStr = "KEY_BUTTON_12               ";
                break;
            case KeyEvent.KEYCODE_BUTTON_13:
                keyStr = "KEY_BUTTON_13               ";
                break;
            case KeyEvent.KEYCODE_BUTTON_14:
                keyStr = "KEY_BUTTON_14               ";
                break;
            case KeyEvent.KEYCODE_BUTTON_15:
                keyStr = "KEY_BUTTON_15               ";
                break;
            case KeyEvent.KEYCODE_BUTTON_16:
                keyStr = "KEY_BUTTON_16               ";
                break;
            case KeyEvent.KEYCODE_LANGUAGE_SWITCH:
                keyStr = "KEY_LANGUAGE_SWITCH         ";
                break;
            case KeyEvent.KEYCODE_MANNER_MODE:
                keyStr = "KEY_MANNER_MODE             ";
                break;
            case KeyEvent.KEYCODE_3D_MODE:
                keyStr = "KEY_3D_MODE                 ";
                break;
            case KeyEvent.KEYCODE_CONTACTS:
                keyStr = "KEY_CONTACTS                ";
                break;
            case KeyEvent.KEYCODE_CALENDAR:
                keyStr = "KEY_CALENDAR                ";
                break;
            case KeyEvent.KEYCODE_MUSIC:
                keyStr = "KEY_MUSIC                   ";
                break;
            case KeyEvent.KEYCODE_CALCULATOR:
                keyStr = "KEY_CALCULATOR              ";
                break;
            default:
                // The hex form needs no trimming but passes through trim() like every other label.
                keyStr = "UNKNOWN Key 0x" + Integer.toHexString(keycode);
                break;
        }


        // Strips the padding from fixed labels; the short two-way labels have none.
        return keyStr.trim();
    }


    /** Moves the surface views of the top media slot to the bottom z-order      */
    public void moveSurfaceViewsToBottom() {
        // Only surfaces in the top slot are changed: each one's id and former slot are recorded,
        // and its SurfaceView z-order is set to the bottom slot. The cast relies on every map
        // entry being a QzClientPixelSurfSurfaceView, which holds because allocateSurface creates
        // no other type. Views are not moved between containers here.
        Log.i(TAG, "QzClientCompositeSurface.moveSurfaceViewsToBottom");

        // The record is rebuilt on each call, so entries from an earlier call are lost.
        mPixelSurfMapOldMediaSlot.clear();
        // set the surfaces to be behind
        Iterator<Map.Entry<Integer, QzClientPixelSurf>> it =
                                        mPixelSurfMap.entrySet().iterator();

        while ( it.hasNext() ) {

            Map.Entry<Integer, QzClientPixelSurf> pixelSurfEntry = it.next();
            QzClientPixelSurfSurfaceView qzSurf = (QzClientPixelSurfSurfaceView) pixelSurfEntry.getValue();
            int surfMedialSlot = qzSurf.getMediaSlot();

            if ( surfMedialSlot == QzPixelSurfProp.MEDIA_SLOT_TOP ){
                mPixelSurfMapOldMediaSlot.put(pixelSurfEntry.getKey(), surfMedialSlot);
                Log.i(TAG, "QzClientCompositeSurface.moveSurfaceViewsToBottom ** Move to bottom");
                qzSurf.setSurfaceViewZOrder( QzPixelSurfProp.MEDIA_SLOT_BOTTOM );
            }
        }
    }

    /**
     * Identity mapping: every coordinate sent to the input listener passes through here unchanged,
     * e.g. 640 stays 640.
     */
    private int iScaleX(int x) {
        return x;
    }

    /**
     * Same identity mapping for the vertical coordinate.
     */
    private int iScaleY(int y) {
        return y;
    }
}
