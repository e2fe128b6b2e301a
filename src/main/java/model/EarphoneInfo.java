package model;

import android.view.View;

import androidx.databinding.BaseObservable;

import app.fittest.FitTestRepository;
import app.resources2.BindingVariables;
import presenter.FitTestView;

/**
 * View model of the fit test screen, bound by its layouts. Test states: 0 introduction, 1 wear the
 * earbuds (the guide video plays), 2 testing, 3 result. The repository reports the earbuds'
 * connection and the test's outcome here; the layouts' buttons lead from one state to the next.
 */
public class EarphoneInfo extends BaseObservable {

    private final FitTestRepository repository;
    private FitTestView view;
    private int testState;
    private boolean leftConnected = true;
    private boolean rightConnected = true;
    private boolean leftFitResult;
    private boolean rightFitResult;
    private int adjustResult;

    public EarphoneInfo(FitTestRepository repository) {
        this.repository = repository;
        repository.setFitTestView(this);
    }

    public void setView(FitTestView view) {
        this.view = view;
    }

    public int getTestState() {
        return testState;
    }

    /**
     * The video plays only while the earbuds are to be worn (state 1); a test runs in state 2.
     */
    public void setTestState(int testState) {
        this.testState = testState;
        repository.setTesting(testState == 2);
        repository.setStarted(testState == 1);
        notifyPropertyChanged(BindingVariables.testState);
        if (view != null) {
            view.onPlayStateChanged();
        }
    }

    /** A button of the shown layout: introduction and result lead to wearing; wearing starts the check. */
    public void onClick(View v) {
        if (testState == 1) {
            repository.doCheck();
        } else {
            setTestState(1);
        }
    }

    public boolean isLeftConnected() {
        return leftConnected;
    }

    public boolean isLeftEarbudConnected() {
        return leftConnected;
    }

    public boolean isRightConnected() {
        return rightConnected;
    }

    public boolean isRightEarbudConnected() {
        return rightConnected;
    }

    /** One earbud alone is connected: true when it is the left one. */
    public boolean isConnected() {
        return leftConnected;
    }

    public void setLeftConnected(boolean connected) {
        leftConnected = connected;
        notifyPropertyChanged(BindingVariables.leftConnected);
        notifyPropertyChanged(BindingVariables.leftEarbudConnected);
        notifyPropertyChanged(BindingVariables.connected);
    }

    public void setRightConnected(boolean connected) {
        rightConnected = connected;
        notifyPropertyChanged(BindingVariables.rightConnected);
        notifyPropertyChanged(BindingVariables.rightEarbudConnected);
        notifyPropertyChanged(BindingVariables.connected);
    }

    public void setLeftFitResult(boolean fit) {
        leftFitResult = fit;
    }

    public void setRightFitResult(boolean fit) {
        rightFitResult = fit;
    }

    /** 0 both fit, 1 the left does not, 2 the right does not, 3 neither. */
    public int getAdjustResult() {
        return adjustResult;
    }

    public void setResultFlag(int flag) {
        adjustResult = flag;
        notifyPropertyChanged(BindingVariables.adjustResult);
    }
}
