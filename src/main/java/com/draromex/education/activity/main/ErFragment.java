/*
 * Shows a tabbed, two-column staggered grid of items and opens a GIF screen for the tapped one.
 * onViewCreated builds the adapter, attaches tabListener and then calls loadCategories.
 * loadCategories fills the shared categories list and the tab strip in the same order. Selecting a
 * tab runs loadTypes for the category at that index, and the result replaces the adapter's list.
 * Tapping an item shows an interstitial and calls showGif, which fetches the item's detail and
 * hands its content string to GifActivity. Every request subscribes on the io scheduler, delivers
 * on the main thread and registers its Disposable in the inherited disposables.
 */
package com.draromex.education.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draromex.education.databinding.MainErFragmentBinding;
import com.draromex.showlib.gif.GifActivity;
import com.draromex.utillib.activity.BaseFragment;
import com.draromex.utillib.ad.AdManager;
import com.draromex.utillib.entity.Category1;
import com.draromex.utillib.entity.Type1;
import com.zhicheng.bigchess.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import network.ApiService;
import network.HttpClient;

import observer.JsonObserver;

public class ErFragment extends BaseFragment {

    /**
     * Set in onCreateView and read by the request callbacks and onDestroyView, so those only work
     * after the view has been inflated.
     */
    private MainErFragmentBinding binding;
    /**
     * Created in onViewCreated; loadTypes replaces its whole list and onItemClick reads items from
     * it by position.
     */
    private BaseQuickAdapter<Type1, BaseViewHolder> adapter;
    /**
     * Kept parallel to the tabs: index i here holds the category whose title is on tab i, which is
     * how tabListener maps a tab back to an id.
     */
    private final List<Category1> categories = new ArrayList<>();
    private final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            // Guards against a tab with no matching category; with three categories, positions 0
            // to 2 load and any higher position does nothing.
            if (position <= categories.size() - 1) {
                loadTypes(categories.get(position).id);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Reads the item from the adapter field rather than the quickAdapter argument; the
     * interstitial is requested before the detail fetch starts.
     */
    private void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        AdManager.getInstance().showInterstitial();
        Type1 type = adapter.getItem(position);
        showGif(type);
    }

    private void loadCategories() {
        HttpClient.getInstance().getRetrofit().create(ApiService.class)
                .getType("266")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new JsonObserver<JsonObject>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                        // The list and the tabs are both cleared before the request, so a repeat
                        // call cannot leave stale entries that would shift the tab-to-category
                        // indexes.
                        categories.clear();
                        binding.tabLayout.removeAllTabs();
                        showLoading();
                    }

                    @Override
                    public void onNext(@NonNull JsonObject jsonObject) {
                        hideLoading();
                        int code = jsonObject.get("code").getAsInt();
                        // Any code other than 200 leaves the tabs empty and shows no message.
                        if (code == 200) {
                            JsonArray data = jsonObject.get("data").getAsJsonArray();
                            // Each category is added to the list before its tab. Adding the first
                            // tab to an empty TabLayout selects it and fires tabListener, which
                            // must already find the category at position 0 to load its items.
                            for (int i = 0; i < data.size(); i++) {
                                Category1 category = Category1.fromJson(data.get(i).getAsJsonObject());
                                categories.add(category);
                                binding.tabLayout.addTab(binding.tabLayout.newTab().setText(category.title));
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On a request failure the loading view is hidden and a toast is shown,
                        // and the tab strip stays empty because it was cleared in onSubscribe.
                        hideLoading();
                        showToast("网络连接错误，请重试！");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Looks up the item's detail by id and, on a 200 code, passes the string at data.content to
     * GifActivity; with other codes it only hides the loading view.
     */
    private void showGif(Type1 type1) {
        HttpClient.getInstance().getRetrofit().create(ApiService.class)
                .getDetail(type1.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new JsonObserver<JsonObject>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        showLoading();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        hideLoading();
                        int code = jsonObject.get("code").getAsInt();
                        if (code == 200) {
                            String data = jsonObject.get("data").getAsJsonObject().get("content").getAsString();
                            GifActivity.start(requireContext(), data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast("网络连接错误，请重试！");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches the item list for one category id and builds a Type1 from seven string fields of
     * each array entry.
     */
    private void loadTypes(String id) {
        HttpClient.getInstance().getRetrofit().create(ApiService.class)
                .getList(id, "1", "1000")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new JsonObserver<JsonObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                        // Only the loading view is shown here; the current grid items stay visible
                        // until setList replaces them.
                        showLoading();
                    }

                    @Override
                    public void onNext(@NonNull JsonObject jsonObject) {
                        hideLoading();
                        int code = jsonObject.get("code").getAsInt();
                        List<Type1> mList = new ArrayList<>();
                        if (code == 200) {
                            JsonArray data = jsonObject.get("data").getAsJsonArray();
                            for (int i = 0; i < data.size(); i++) {
                                JsonObject jo = data.get(i).getAsJsonObject();
                                Type1 m = new Type1();
                                m.id = jo.get("id").getAsString();
                                m.title = jo.get("title").getAsString();
                                m.type = jo.get("type").getAsString();
                                m.cover = jo.get("cover").getAsString();
                                m.description = jo.get("description").getAsString();
                                m.author = jo.get("author").getAsString();
                                m.view = jo.get("view").getAsString();
                                mList.add(m);
                            }
                        }
                        // Runs even when the code is not 200; the empty list then clears the grid
                        // instead of keeping the previous category's items.
                        adapter.setList(mList);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        hideLoading();
                        showToast("网络连接错误，请重试！");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = MainErFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Detaches tabListener before the view goes away, so later tab events no longer start
        // loadTypes against a binding that is being torn down.
        binding.tabLayout.clearOnTabSelectedListeners();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        (adapter = new BaseQuickAdapter<Type1, BaseViewHolder>(R.layout.main_er_item, null) {

            @Override
            protected void convert(@NotNull BaseViewHolder holder, Type1 o) {
                ImageView iv_image = holder.getView(R.id.iv_image);
                // Glide shows the placeholder while the cover loads and the error image if loading
                // fails, so a missing cover still fills the cell.
                Glide.with(getContext()).load(o.cover)
                        .placeholder(R.mipmap.all_image_place)
                        .error(R.mipmap.all_image_error)
                        .into(iv_image);
                holder.setText(R.id.tv_title, o.title);
            }
        }).setOnItemClickListener((a, v, p) -> onItemClick(a, v, p));
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // Registered before loadCategories so that the automatic selection of the first added tab
        // reaches it and loads that category's items.
        binding.tabLayout.addOnTabSelectedListener(tabListener);

        loadCategories();
    }

}
