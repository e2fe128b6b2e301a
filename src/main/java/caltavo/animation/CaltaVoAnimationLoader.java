/*
 * Loads a pairing animation in segments on one background HandlerThread and drives an
 * ImageVideoForSegmentWebpView through them. Integer state codes from 40 to 80 map to file-name
 * keywords such as before_tip_first or after_tip. Decoded segments are queued as BitmapBean lists
 * in a map inside animBean, keyed by state. When the view starts playing, the next slice is
 * prefetched through TwsCaltaVoBitmapUtils.continueLoadNormalBitmaps, with this loader passed as
 * the resource callback. When the view ends, the next segment is polled and played, or a segment
 * chosen by a click is played. The loading and released flags coordinate release() with a load job
 * that is still running on the background thread.
 */
package caltavo.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.android.vivo.tws.caltavo.bean.EarbudCaltaVoUI;
import com.android.vivo.tws.caltavo.bean.TwsCaltaVoBitmapBean;
import com.android.vivo.tws.caltavo.bean.TwsCaltaVoBitmapBean.BitmapBean;
import com.android.vivo.tws.caltavo.widgets.ImageVideoForSegmentWebpView;
import com.vivo.tws.bean.EarbudCaltaVo.BitmapNameBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.util2.TwsLog;
import app.util2.ViewUtils;

/**
 * 在后台线程分段加载快速配对动画帧并驱动播放
 */
public class CaltaVoAnimationLoader implements ImageVideoForSegmentWebpView.OnAnimationStartListener, TwsCaltaVoBitmapUtils.ViewResourceCallback {

    /**
     * Holds every queued segment: its online bitmap map links a state code to a FIFO list of
     * segments. It is replaced or filled on the background thread and read from callers, and
     * release() nulls it only when no load job is running.
     */
    private TwsCaltaVoBitmapBean animBean;

    /**
     * Supplies the list of online file names used to pick a file for each state. release() sets it
     * to null, and from then on onBitmapsLoaded recycles whatever arrives.
     */
    private EarbudCaltaVoUI pairUI;

    private Context context;

    // 当前动画状态
    private volatile int currentState;
    // 当前动画的循环次数
    private int circleCount;
    // 当前动画结束后还有后续动画
    private boolean needContinue;
    // 是否是最后一个动画
    private boolean lastAnim;

    /**
     * Is true from the moment a loadNormalAnimation job is posted until that job has finished
     * loading. It stops a second job from being queued, and it tells release() to leave animBean
     * for the job to recycle.
     */
    private volatile boolean loading;
    /**
     * Set at the end of release(); a load job that is still running checks it and recycles
     * animBean itself.
     */
    private volatile boolean released;
    // 点击下一个动画的状态
    private volatile int preState;

    /**
     * Notified on start, stop and load. Null entries are allowed and skipped, and the list is null
     * after release() until addListener is called again.
     */
    private List<AnimationListener> listeners;

    /**
     * Single worker thread: runnables posted to the handler run one at a time, in the order they
     * were posted.
     */
    protected HandlerThread loadThread;
    protected Handler handler;

    /**
     * Weakly points at the segment now on screen. The next slice is loaded after its end index,
     * and it is recycled when the next segment is polled or on release().
     */
    private volatile WeakReference<BitmapBean> currentBeanRef;

    /**
     * Zero means no view state has been recorded yet.
     */
    private int lastViewState;

    /**
     * Starts the worker thread at once, so release() must be called to quit it. The first listener
     * is stored even if it is null.
     */
    public CaltaVoAnimationLoader(Context context, EarbudCaltaVoUI pairUI, AnimationListener listener) {
        this.context = context;
        this.pairUI = pairUI;
        listeners = new ArrayList<>();
        listeners.add(listener);

        loadThread = new HandlerThread("loading-anima");
        loadThread.start();
        handler = new Handler(loadThread.getLooper());
    }

    public interface AnimationListener {
        void onStart(CaltaVoAnimationLoader model);

        void onStop(CaltaVoAnimationLoader model);

        void onLoaded(CaltaVoAnimationLoader model);
    }

    /**
     * Returns the first online file name that contains the keyword for the state, scanned in list
     * order. For example, state 45 with needCircle true gives the keyword
     * "before_tip_second_circle". Because matching uses contains, a keyword without "_circle" also
     * matches circle files, so whichever entry comes first wins. It returns null when no names are
     * present, the state is above 80, or nothing matches.
     */
    public static String getBitmapFileName(BitmapNameBean bitmapName, int state, boolean needCircle){
        if(bitmapName == null || bitmapName.getBitmapOnlineName() == null || bitmapName.getBitmapOnlineName().size() == 0){
            TwsLog.debug("TwsCaltaVoConfigOnlineOptionUtils" , "getBitmapStringAndOption bitmapName == null");
            return null;
        }
        String nameByState = getStateName(state, needCircle);
        TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "getBitmapString nameByState: " + nameByState);
        for(String filesNames:bitmapName.getBitmapOnlineName()){
            if(!TextUtils.isEmpty(filesNames) && !TextUtils.isEmpty(nameByState) && filesNames.contains(nameByState)){
                return filesNames;
            }
        }
        return null;
    }

    /**
     * Maps a state onto a band by upper bound: 40 or less is before_tip_first, 41 to 50 is
     * before_tip_second, 51 to 60 is before_tip_third, 61 to 70 is on_tip_first, 71 is
     * on_tip_second, 72 is on_tip_third, and 73 to 80 is after_tip. The first and third bands
     * ignore needCircle. Anything above 80 gives null.
     */
    public static String getStateName(int state, boolean needCircle){
        if(state <= 40){
            return "before_tip_first";
        }else if(state <= 50){
            return "before_tip_second" + (needCircle ? "_circle" : "");
        }else if(state <= 60){
            return "before_tip_third";
        }else if(state <= 70){
            return "on_tip_first" + (needCircle ? "_circle" : "");
        }else if(state <= 71){
            return "on_tip_second" + (needCircle ? "_circle" : "");
        }else if(state <= 72){
            return "on_tip_third" + (needCircle ? "_circle" : "");
        }else if(state <= 80){
            return "after_tip" + (needCircle ? "_circle" : "");
        }
        return null;
    }

    /**
     * Reverses getStateName onto canonical codes. For example, "on_tip_third_circle" gives 72,
     * which getStateName maps back to on_tip_third. Any name without before_tip or on_tip falls
     * through to 80.
     */
    public static int getStateFromName(String filesNames) {
        if (filesNames.contains("before_tip")){
            if(filesNames.contains("second")){
                return 50;
            }else if(filesNames.contains("third")){
                return 60;
            }else {
                return 40;
            }
        }else if(filesNames.contains("on_tip")){
            if(filesNames.contains("second")){
                return 71;
            }else if(filesNames.contains("third")){
                return 72;
            }else {
                return 70;
            }
        }else {
            return 80;
        }
    }

    /**
     * Target size for decoding: 159 dp converted to pixels for this context, passed to
     * getBitmapOption.
     */
    private int getAnimationSize() {
        return ViewUtils.dpToPx(context, 159.0F);
    }

    /**
     * Matches the final slice of a looping after-tip file. restartAnimation then sets lastAnim,
     * which stops loadNormalAnimation from loading further.
     */
    private boolean isAfterTipCircle(BitmapBean bean){
            return bean.isLastAnim() && !TextUtils.isEmpty(bean.getName()) && bean.getName().contains("after_tip") && bean.getName().contains("circle");
    }

    /**
     * Builds a seed segment that carries only a state and a file name, then loads it synchronously
     * on the calling thread. If no file matches, nothing is loaded. It returns the animBean field,
     * so callers that assign the result get back the same object that loadBitmapNext filled.
     */
    private TwsCaltaVoBitmapBean loadStateBean(int state, boolean needCircle){
        BitmapBean nextBitmapBean = new BitmapBean();
        String bitmapFileName = getBitmapFileName(pairUI.getBitmapName(), state, needCircle);
        if(!TextUtils.isEmpty(bitmapFileName)){
            nextBitmapBean.setState(state);
            nextBitmapBean.setName(bitmapFileName);
            loadBitmapNext(nextBitmapBean);
        }
        return animBean;
    }

    /**
     * Creates animBean and its concurrent map on first use. A state is loaded only if the map has
     * no list for it yet, so asking for the same state twice is a no-op. The whole list from
     * continueLoadNormalBitmaps is stored under the seed's raw state, not the clamped one.
     */
    private void loadBitmapNext(BitmapBean newBitmapBean) {
        if (newBitmapBean == null) {
            TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "loadBitmapNext newBitmapBean == null");
        } else {
            if(animBean == null){
                animBean = new TwsCaltaVoBitmapBean();
                if( animBean.getOnlineBitmaps() == null){
                    animBean.setOnlineBitmaps(new ConcurrentHashMap<Integer, List<BitmapBean>>());
                }
            }
            if (animBean != null && animBean.getOnlineBitmaps() != null && !animBean.getOnlineBitmaps().containsKey(newBitmapBean.getState())) {
                TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "loadBitmapNext newBitmapBean.getState() == " + newBitmapBean.getState());
                List<BitmapBean> finishList = TwsCaltaVoBitmapUtils.continueLoadNormalBitmaps(this, newBitmapBean, this);
                // Checked again because release() on another thread can null animBean while
                // continueLoadNormalBitmaps is running.
                if (animBean != null) {
                    animBean.getOnlineBitmaps().put(newBitmapBean.getState(), finishList);
                } else {
                    TwsLog.warn("TwsCaltaVoConfigOnlineOptionUtils" , "WARNING: mBitmapBean has been set to null !");
                }
            }
        }
    }

    public int getCircleCount() {
        return circleCount;
    }

    public BitmapBean getConnecting() {
        return animBean != null ? animBean.getConnecting() : null;
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Returns the frames of the segment most recently polled. It returns null before the first
     * poll, after release(), or once the weak reference has been cleared.
     */
    public List<Bitmap> getBitmaps() {
        if(currentBeanRef != null && currentBeanRef.get() != null){
            return currentBeanRef.get().getBitmaps();
        }else{
            return null;
        }
    }

    public EarbudCaltaVoUI getPairUI() {
        return pairUI;
    }

    public BitmapBean getEnter() {
        return animBean != null ? animBean.getEnter() : null;
    }

    public BitmapBean getBox() {
        return animBean != null ? animBean.getBox() : null;
    }

    public TwsCaltaVoBitmapBean getBitmapBean() {
        return animBean;
    }

    public BitmapBean getLeft() {
        return animBean != null ? animBean.getLeft() : null;
    }

    public BitmapBean getRight() {
        return animBean != null ? animBean.getRight() : null;
    }

    public BitmapBean getCircle() {
        return animBean != null ? animBean.getCircle() : null;
    }

    public BitmapBean getChange() {
        return animBean != null ? animBean.getChange() : null;
    }

    public boolean isLastAnim() {
        return lastAnim;
    }

    // 返回视图状态是否相对上一次发生了变化
    public boolean updateLastViewState(int viewState){
        boolean changed = false;
        if(lastViewState != 0)
        {
            if(viewState != lastViewState){
                changed = true;
            }
        }
        lastViewState = viewState;
        return changed;
    }

    /**
     * Is true as soon as the map exists, even if no segment has been queued yet.
     */
    public boolean isBitmapsLoaded() {
        return animBean != null && animBean.getOnlineBitmaps() != null;
    }

    public TwsCaltaVoBitmapBean loadState(int state, boolean needCircle) {
        return loadStateBean(state, needCircle);
    }

    /**
     * 加载动画
     */
    public void loadNormalAnimation(final ImageVideoForSegmentWebpView view) {
        if(pairUI == null || lastAnim){
            return;
        }
        TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "loadNormalAnimation isEdit: " + loading);
        if (!loading && !released) {
            loading = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils", "loadNormalAnimation continueLoadNormalBitmaps start");
                        // Continues from the segment on screen, so the new slice starts at that
                        // segment's end index and the next one is ready before playback reaches
                        // it.
                        List<BitmapBean> nextBitmapBeans = TwsCaltaVoBitmapUtils.continueLoadNormalBitmaps(CaltaVoAnimationLoader.this,currentBeanRef != null ? currentBeanRef.get() : null, CaltaVoAnimationLoader.this);
                        TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "loadNormalAnimation continueLoadNormalBitmaps finish");

                        // Cleared before released is checked, because release() skipped recycling
                        // animBean while this flag was set; the job must recycle it here instead.
                        loading = false;
                        if (released && animBean != null) {
                            animBean.recycle();
                            animBean = null;
                            return;
                        }

                        if (needContinue && view != null) {
                            if (nextBitmapBeans != null && nextBitmapBeans.size() > 0) {
                                BitmapBean nextBitmapBean = nextBitmapBeans.get(0);
                                if (nextBitmapBean != null) {
                                    int state = nextBitmapBean.getState();
                                    // Handles the case where the current state has moved past the
                                    // state just loaded (for example, loaded 50 while currentState
                                    // is 60) and nothing is queued for 60. One more load is then
                                    // run from the segment on screen.
                                    if (currentState > state && isStateEmpty(currentState)) {
                                        TwsLog.info(  "TwsCaltaVoConfigOnlineOptionUtils" ,"loadNormalAnimation finished but currentState unload");
                                        TwsCaltaVoBitmapUtils.continueLoadNormalBitmaps(CaltaVoAnimationLoader.this,currentBeanRef != null ? currentBeanRef.get() : null, CaltaVoAnimationLoader.this);
                                        TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "loadNormalAnimation finished but currentState unload finshed");
                                    }
                                }
                            }

                            // If the view stopped while loading, no end callback will come, so
                            // playback of the newly queued segment is started directly.
                            if (!view.isDrawing()) {
                                TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils", "loadNormalAnimation finished but anim is stop");
                                onAnimationEnd(view);
                            }
                        }
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable( "TwsCaltaVoConfigOnlineOptionUtils", "updateBitmap", e);
                    }
                }
            });
        }
    }


    /**
     * Runs on the worker thread in this order: set up paths, replace animBean with the preloaded
     * set, register with pairUI if it has no loader, queue the looping after-tip segment for state
     * 80, and finally tell listeners that loading is done. If loadBitmaps returns null, loadState
     * creates animBean anew.
     */
    public void loadPrePairAnimation(){
        if(pairUI == null || context == null) return;
        TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "loadPrePairAnimation");
        handler.post(new Runnable() {
            @Override
            public void run() {
                TwsCaltaVoBitmapUtils.initPaths(context);
                animBean = TwsCaltaVoBitmapUtils.loadBitmaps(CaltaVoAnimationLoader.this);
                if(animBean != null && pairUI.getBitmapOptionUtils() == null){
                    pairUI.setBitmapOptionUtils(CaltaVoAnimationLoader.this);
                }
                TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "mBitmapBean == " + animBean);
                loadState(80,true);
                if (listeners != null) {
                    for (AnimationListener l : listeners) {
                        if (l != null) {
                            l.onLoaded(CaltaVoAnimationLoader.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same as loadPrePairAnimation, except that it neither registers with pairUI nor queues the
     * state 80 segment.
     */
    public void loadPreUnPairAnimation(){
        if(pairUI == null || context == null) return;
        TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "loadPreUnPairAnimation");
        handler.post(new Runnable() {
            @Override
            public void run() {
                TwsCaltaVoBitmapUtils.initPaths(context);
                animBean = TwsCaltaVoBitmapUtils.loadBitmaps(CaltaVoAnimationLoader.this);
                TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "mBitmapBean == " + animBean);
                if (listeners != null) {
                    for (AnimationListener l : listeners) {
                        if (l != null) {
                            l.onLoaded(CaltaVoAnimationLoader.this);
                        }
                    }
                }
            }
        });
    }


    /**
     * Polls the next segment for the state passed in. The parameter shadows the field, so the loop
     * keeps polling the parameter's list while the field state is higher than the polled segment's
     * state. Each poll recycles the segment from the previous poll. If the loop ends with null,
     * nothing is started and the flags from the previous segment remain.
     */
    public void restartAnimation(final ImageVideoForSegmentWebpView view , int currentState) {
        TwsLog.info( "TwsCaltaVoConfigOnlineOptionUtils","restartAnimation mBitmapBean == " + animBean  + " , currentState == " + currentState);
        if(animBean == null) return;
        BitmapBean bitmapBean = pollBitmapBean(currentState);
        if(bitmapBean != null){
            int index = bitmapBean.getState();
            TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "restartAnimation state == " + index);
            while (this.currentState > index){
                bitmapBean = pollBitmapBean(currentState);
                if(bitmapBean == null) break;
                index = bitmapBean.getState();
                TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "restartAnimation while state == " + index);
            }
        }

        if (bitmapBean != null) {
            // These flags from the segment decide whether onAnimationEnd chains to a further
            // segment and whether loading stops after this one.
            needContinue = bitmapBean.isNeedContinue();
            circleCount = bitmapBean.getCircleCount();
            TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils","restartAnimation poll name == " + bitmapBean.getName() + " , mNeedContinue == " + this.needContinue + " , mCircleCount == " + this.circleCount);
            if(isAfterTipCircle(bitmapBean)){
                lastAnim = true;
            }else{
                lastAnim = false;
            }
            // The field never goes down, so a segment with a lower state cannot move playback
            // back.
            this.currentState = Math.max(this.currentState, bitmapBean.getState());
            TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils","restartAnimation mCurrentState == " + this.currentState);
            view.setBitmaps(bitmapBean.getBitmaps());
            view.startAnimation();
        }
    }

    /**
     * Ignores clicks at or below the current state. Otherwise it clamps the state and then loads
     * and switches on the worker thread. For example, a click of 75 becomes 80, a click of 30
     * becomes 40 when currentState is lower, and 41 to 72 are kept as they are.
     */
    public void restartAnimationByClick(int viewState , final ImageVideoForSegmentWebpView view) {
        if(viewState <= currentState){
            TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "restartAnimationByClick viewState == " + viewState + " , mCurrentState == " + currentState);
            return ;
        }

        if(viewState <= 40){
            viewState = 40;
        }else if(viewState > 72){
            viewState = 80;
        }

        TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , viewState + "");
        final int finalStartIndex = viewState;

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loads synchronously on the worker thread, so the segments for the new state
                    // are queued before the code below decides how to switch to them.
                    animBean = loadState(finalStartIndex , false);
                    TwsLog.info( "TwsCaltaVoConfigOnlineOptionUtils", "restartAnimationByClick loadByState finish");

                    // If the view is drawing when state 50 is clicked, the switch is deferred:
                    // preState makes onAnimationEnd play it after the current segment ends, and
                    // currentState stays unchanged.
                    if (finalStartIndex == 50) {
                        if (view.isDrawing() == true) {
                            preState = finalStartIndex;
                        } else {
                            preState = 0;
                            currentState = finalStartIndex;
                            if (view.isDrawing() == true && circleCount == 0) {
                                needContinue = true;
                            } else {
                                if (!view.isDrawing()) {
                                    restartAnimation(view , currentState);
                                }
                            }
                        }
                    } else {
                        // Other states advance currentState at once. While drawing with a circle
                        // count of 0, needContinue makes the end callback move to the new state.
                        // If the view is idle, playback restarts immediately.
                        preState = 0;
                        currentState = finalStartIndex;
                        if (view.isDrawing() == true && circleCount == 0) {
                            needContinue = true;
                        } else {
                            if (!view.isDrawing()) {
                                restartAnimation(view, currentState);
                            }
                        }
                    }
                } catch (Exception e) {
                    TwsLog.errorWithThrowable("TwsCaltaVoConfigOnlineOptionUtils" , "updateBitmap", e);
                }
            }
        });
    }

    /**
     * Raises any state below 40 to 40 (0 becomes 40) and leaves higher values unchanged; map
     * lookups use the result.
     */
    public static int clampState(int viewState){
       return viewState < 40 ? 40 : viewState;
    }

    /**
     * Removes the head segment of the list for the clamped state. The previously current segment
     * is recycled before the weak reference is replaced, so its frames must not be used after this
     * call. On an empty list it returns null and the current segment is kept.
     */
    public BitmapBean pollBitmapBean(int state) {
      if(animBean == null || animBean.getOnlineBitmaps() == null || animBean.getOnlineBitmapSize() == 0){
          TwsLog.debug("TwsCaltaVoConfigOnlineOptionUtils" , "getBitmapBeanAndOption bitmapBean == null");
          return null;
      }
        final int getStateByInedex = clampState(state);
        TwsLog.debug("TwsCaltaVoConfigOnlineOptionUtils" , "getBitmapBeanAndOption getStateByInedex == " + getStateByInedex);
        List<BitmapBean> list = animBean.getOnlineBitmaps().get(getStateByInedex);
        if (list != null && !list.isEmpty()) {
            BitmapBean mBean = list.remove(0);
            if(currentBeanRef != null && currentBeanRef.get() != null){
                currentBeanRef.get().recycle();
            }
            currentBeanRef = new WeakReference<>(mBean);
            TwsLog.info( "TwsCaltaVoConfigOnlineOptionUtils","getBitmapBeanAndOption remove == " + mBean);
            return mBean;
        }else {
            TwsLog.debug("TwsCaltaVoConfigOnlineOptionUtils" , "getBitmapBeanAndOption list == " + list);
            return null;
        }
    }

    /**
     * True when nothing is loaded yet or no segment is queued for the clamped state.
     */
    public boolean isStateEmpty(int state) {
        if(animBean == null || animBean.getOnlineBitmaps() == null || animBean.getOnlineBitmapSize() == 0){
            TwsLog.debug("TwsCaltaVoConfigOnlineOptionUtils" , "getBitmapBeanByStateIsEmpty bitmapBean == null");
            return true;
        }else {
            final int getStateByInedex = clampState(state);
            TwsLog.debug("TwsCaltaVoConfigOnlineOptionUtils" , "getBitmapBeanByStateIsEmpty getStateByInedex == " + getStateByInedex);
            List<BitmapBean> bitmapBean = animBean.getOnlineBitmaps().get(getStateByInedex);
            TwsLog.debug("TwsCaltaVoConfigOnlineOptionUtils" , "getBitmapBeanByStateIsEmpty bitmapBean: " + (bitmapBean == null || bitmapBean.isEmpty()));
            return bitmapBean == null || bitmapBean.isEmpty();
        }
    }

    @Override
    public BitmapBean resolveViewResource(File path, String[] filesNames, BitmapBean lastBitmapBean) {
        if(lastBitmapBean == null || TextUtils.isEmpty(lastBitmapBean.getName())){
            return null;
        }else{
            List<Bitmap> bitmaps = new ArrayList<>();
            int resEndIndex = filesNames.length - 1;
            int lastStartIndex = lastBitmapBean.getEndIndex();
            String name = lastBitmapBean.getName();
            int bitmapState = lastBitmapBean.getState();
            TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "getCaltaVoBitmapBean name: " + name + " , LastStartIndex: " + lastStartIndex + " , ResEndIndex: " + resEndIndex);

            // The file is used up. Only circle or continue names lead on; any other name ends here
            // with null.
            if(lastStartIndex >= resEndIndex){
                if(!TextUtils.isEmpty(name) && (name.contains("circle") || name.contains("continue"))) {
                    int circleCount = lastBitmapBean.getCircleCount() - 1;
                    BitmapBean nextBitmapBean = new BitmapBean();
                    if (name.contains("circle")) {
                        // Repeats the same file from frame 0 with one repeat fewer. For example, a
                        // count of 2 becomes 1, and the next pass ends with a count of 0.
                        if (circleCount > 0) {
                            TwsLog.info( "TwsCaltaVoConfigOnlineOptionUtils", "getCaltaVoBitmapBean circle , circleCount: " + circleCount);
                            nextBitmapBean.setName(name);
                            nextBitmapBean.setCircleCount(circleCount);
                            nextBitmapBean.setState(bitmapState);
                            nextBitmapBean.setEndIndex(0);
                            TwsCaltaVoBitmapUtils.continueLoadNormalBitmaps(CaltaVoAnimationLoader.this, nextBitmapBean, CaltaVoAnimationLoader.this);
                        }else {
                            // Repeats are used up, so the next state's file is looked up. For
                            // example, state 50 asks for 51, which matches before_tip_third and
                            // maps to 60; because 60 is above 50, state 60 is loaded and becomes
                            // current.
                            String bitmapFileName = getBitmapFileName(pairUI.getBitmapName(), bitmapState + 1, false);
                            int stateFromName = bitmapFileName != null ? getStateFromName(bitmapFileName) : bitmapState;
                            TwsLog.info( "TwsCaltaVoConfigOnlineOptionUtils", "getCaltaVoBitmapBean loadByState finish filesName: " + bitmapFileName + " , stateByFileName: " + stateFromName);
                            if(stateFromName > bitmapState){
                                animBean = loadState(stateFromName , false);
                                currentState = stateFromName;
                                return null;
                            }
                        }
                    } else {
                        TwsLog.info( "TwsCaltaVoConfigOnlineOptionUtils", "getCaltaVoBitmapBean next animation mCurrentState = " + currentState);
                        // A continue name asks for the circle variant of the current state. Its
                        // repeat count depends on the band: before_tip is Integer.MAX_VALUE, so it
                        // loops without a practical end, on_tip is 2 and after_tip is 1. If no
                        // circle file matches, the segment is passed on unnamed.
                        String bitmapFileName = getBitmapFileName(pairUI.getBitmapName(), currentState, name.contains("continue"));
                        if(!TextUtils.isEmpty(bitmapFileName) && bitmapFileName.contains("circle")){
                            nextBitmapBean.setState(getStateFromName(bitmapFileName));
                            nextBitmapBean.setName(bitmapFileName);
                            if(bitmapFileName.contains("before_tip")){
                                nextBitmapBean.setCircleCount(Integer.MAX_VALUE);
                            }else if(bitmapFileName.contains("on_tip")){
                                nextBitmapBean.setCircleCount(2);
                            }else{
                                nextBitmapBean.setCircleCount(1);
                            }
                            TwsLog.info( "TwsCaltaVoConfigOnlineOptionUtils", "getCaltaVoBitmapBean next circle animation filesName == " + bitmapFileName
                                    + " , state == " + nextBitmapBean.getState() + " , CircleCount == " + nextBitmapBean.getCircleCount());
                        }
                        TwsCaltaVoBitmapUtils.continueLoadNormalBitmaps(CaltaVoAnimationLoader.this, nextBitmapBean, CaltaVoAnimationLoader.this);
                    }
                }
            }else{
                // Caps a slice: if more than 10 frames remain, only 5 are decoded. For example,
                // start 0 with 30 names gives end 5 (frames 0 to 4), while start 20 gives frames
                // 20 to 28, because the loop stops before resEndIndex.
                if(resEndIndex - lastStartIndex > 10){
                    resEndIndex = lastStartIndex + 5;
                }
                TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "getCaltaVoBitmapBean startIndex == " + lastStartIndex + " , endIndex == " + resEndIndex);

                BitmapFactory.Options bitmapOption = null;
                for(int i = lastStartIndex; i < resEndIndex; ++ i) {
                    String fileName = filesNames[i];
                    // The decode options are computed from the first frame of the slice and reused
                    // for the rest of the slice.
                    if(bitmapOption == null){
                        bitmapOption = TwsCaltaVoBitmapUtils.getBitmapOption(path + File.separator + fileName, getAnimationSize() );
                    }
                    Bitmap bitmap = TwsCaltaVoBitmapUtils.decodeBitmapFromFile(path + File.separator + fileName  , bitmapOption);
                    // Frames that fail to decode are skipped, so a slice can hold fewer frames
                    // than its index range.
                    if(bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                }

                BitmapBean newBitmapBean = new BitmapBean();
                newBitmapBean.setNeedContinue(true);
                // The end index is stored so that the next call resumes here; the state and repeat
                // count carry over unchanged.
                newBitmapBean.setEndIndex(resEndIndex);
                newBitmapBean.setBitmaps(bitmaps);
                newBitmapBean.setState(lastBitmapBean.getState());
                newBitmapBean.setCircleCount(lastBitmapBean.getCircleCount());
                TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "getCaltaVoBitmapBean name == " + name + " , state == " + newBitmapBean.getState() + " , circleCount == " + newBitmapBean.getCircleCount());
                    if(!TextUtils.isEmpty(name)) {
                        newBitmapBean.setName(name);
                        // On the slice that reaches the last index, the segment is marked last,
                        // and playback continues past it only for circle or continue names.
                        if (resEndIndex == filesNames.length - 1) {
                            newBitmapBean.setLastAnim(true);
                            if (name.contains("circle") || name.contains("continue")) {
                                newBitmapBean.setNeedContinue(true);
                            } else {
                                newBitmapBean.setNeedContinue(false);
                            }
                        }
                        // A looping after-tip file with a single repeat stops once its final slice
                        // is reached.
                        if (name.contains("after_tip") && newBitmapBean.getCircleCount() == 1 && resEndIndex == filesNames.length - 1) {
                            newBitmapBean.setNeedContinue(false);
                        }
                    }
                TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "getCaltaVoBitmapBean state == " + newBitmapBean.getState());
                return newBitmapBean;
            }
        }
        return null;
    }

    @Override
    public void onAnimationStart(ImageVideoForSegmentWebpView view) {
        TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "onAnimationStart");
        if (listeners != null) {
            for (AnimationListener l : listeners) {
                if (l != null) {
                    l.onStart(CaltaVoAnimationLoader.this);
                }
            }
        }
        loadNormalAnimation(view);
    }

    @Override
    public void onBitmapsLoaded(BitmapBean bitmapBean, List<BitmapBean> bitmapBeans) {
        if(pairUI == null){
            TwsLog.verbose("TwsCaltaVoConfigOnlineOptionUtils" , "view is none so recycle");
            bitmapBean.recycle();
        }

    }

    @Override
    public void onAnimationEnd(ImageVideoForSegmentWebpView view) {
        TwsLog.info( "TwsCaltaVoConfigOnlineOptionUtils","onAnimationStop");
        if (listeners != null) {
            for (AnimationListener l : listeners) {
                if (l != null) {
                    l.onStop(CaltaVoAnimationLoader.this);
                }
            }
        }
        TwsLog.info( "TwsCaltaVoConfigOnlineOptionUtils","onAnimationStop mNeedContinue == " + needContinue);
        if(needContinue){
            restartAnimation(view , currentState);
        }else if(!needContinue && preState > 0){
            TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils" , "onAnimationStop mPreState == " + preState);
            restartAnimation(view , preState);
        }
    }

    /**
     * Creates the list again if release() cleared it; null listeners are dropped.
     */
    public void addListener(AnimationListener listener){
        if(listeners == null){
            listeners = new ArrayList<>();
        }
        if(listener != null){
            listeners.add(listener);
        }
    }

    /**
     * Recycles the shown segment. animBean is recycled here only when no load job is running;
     * otherwise the job recycles it after seeing released. Pending jobs are removed but a running
     * job finishes. The thread is quit, and released is set last.
     */
    public void release() {
        TwsLog.info("TwsCaltaVoConfigOnlineOptionUtils","clear");
        if(currentBeanRef != null && currentBeanRef.get() != null){
            currentBeanRef.get().recycle();
            currentBeanRef = null;
        }
        if(!loading){
            if(animBean != null){
                animBean.recycle();
                animBean = null;
            }
        }
        if(listeners != null){
            listeners.clear();
            listeners = null;
        }
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(loadThread != null){
            loadThread.quit();
        }
        loadThread = null;
        context = null;
        pairUI = null;
        lastViewState = 0;
        released = true;
    }
}
