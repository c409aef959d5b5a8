/*
 * Same presenter wiring as BaseFragment, for a ListFragment whose layout comes from getLayoutId.
 * It also tells the presenter whether each item click came from the user: touch and key listeners
 * on the ListView raise userClickIsPending, and onListItemClick copies it into the presenter,
 * clears it, then passes the clicked adapter item to onItemSelected. setListShown and setEmptyText
 * are overridden to work with whichever containers the layout provides, and presenters drive them
 * through two string keys.
 */
package com.mitavik.mobile.lingvo.ui.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.ViewModelProvider;

import com.mitavik.mobile.lingvo.market.R;

/**
 * List fragment with a presenter, inflated from getLayoutId(). The layout holds a ListView
 * (android:id/list), and may hold an empty view (android:id/empty), a list container
 * (listContainer) and a progress container (progressContainer) that setListShown switches.
 */
public abstract class BaseListFragment<T> extends ListFragment implements BaseView<BaseListPresenter> {

    public BaseListPresenter presenter;
    /**
     * Raised by any finished touch or key on the list and cleared by the next item click, so a
     * click with no input before it counts as made by code.
     */
    public boolean userClickIsPending = false;

    @Override
    public BaseListPresenter getPresenter() {
        return presenter;
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.fragment_base_list;
    }

    /**
     * Called with the adapter item of every list click.
     */
    public void onItemSelected(T item) {
    }

    @Override
    public void applyViewElement(ViewElement key, Object value) {
    }

    /**
     * Handles the keys every list presenter may send; other keys are ignored here.
     */
    @Override
    public void applyViewElement(String key, Object value) {
        if ("ELEMENT_TO_SHOW_LIST".equals(key)) {
            // value must be a Boolean: true shows the list, false shows the progress container
            // instead.
            setListShown((Boolean) value);
        } else if ("ELEMENT_EMPTY_LIST_LABEL_ID".equals(key)) {
            // value must be a string resource id, resolved here against the fragment's resources.
            setEmptyText(getString((Integer) value));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ViewModelProvider(this).get(getPresenterType());
        presenter.attachView(this, savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * A click that follows a touch or a key press comes from the user; ListView.performItemClick
     * called by code comes without one.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    userClickIsPending = true;
                }
                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // still work.
                return false;
            }
        });
        getListView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    userClickIsPending = true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.showViewElements();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onListItemClick(@NonNull ListView listView, @NonNull View view, int position, long id) {
        // The flag is copied before onItemSelected runs, so a presenter call made from there can
        // read userInitiatedClick.
        presenter.lastClickIsUserInitiated = userClickIsPending;
        userClickIsPending = false;
        // The cast to T is unchecked; the adapter's items must be of the subclass's type.
        onItemSelected((T) listView.getItemAtPosition(position));
    }

    @Override
    public void setListShown(boolean shown) {
        View root = requireView();
        View progressContainer = root.findViewById(R.id.progressContainer);
        View listContainer = root.findViewById(R.id.listContainer);
        // Example: shown false makes the progress container visible and hides the list container,
        // or the ListView itself when the layout has no list container.
        if (progressContainer != null) {
            progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
        (listContainer != null ? listContainer : getListView()).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEmptyText(CharSequence text) {
        View emptyView = requireView().findViewById(android.R.id.empty);
        // Layouts without an empty view, or with one that is not a TextView, leave the text unset.
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.hideViewElements();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        presenter = null;
    }
}
