/*
 * Fixes the startup order for presenter-based screens: the intent is parsed and onPreCreate runs
 * before super.onCreate, then the layout and the view, listener and data hooks, and only then is
 * the presenter created and observed.
 */
package app.ui.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.tws.fast_learning.base.BasePresenter;

public abstract class BaseMvpActivity<UIInterface extends BaseView, Presenter extends BasePresenter<UIInterface>>
        extends AppCompatActivity {
    protected Presenter presenter;

    protected void parseIntent(Intent intent) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            parseIntent(intent);
        }
        onPreCreate();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initListeners();
        initData();
        // presenter is still null during initView, initListeners and initData; a null result is
        // allowed and is simply not observed.
        presenter = createPresenter();
        if (presenter != null) {
            getLifecycle().addObserver(presenter);
        }
    }

    protected void onPreCreate() {

    }

    public abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract Presenter createPresenter();

    protected abstract void initView();


}
