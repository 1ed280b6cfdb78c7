/*
 * Shows a tabbed two-column grid of items and opens a video screen for the tapped one, following
 * the same flow as ErFragment with a different category request. onViewCreated builds the adapter,
 * registers tabListener and calls loadCategories. loadCategories refills categories and the tabs
 * in matching order. Selecting a tab calls loadTypes for the category at that index, and the
 * response replaces the adapter's list. Tapping an item shows an interstitial and starts
 * VideoActivity with the item's id, with no detail request in between.
 */
package com.draromex.education.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draromex.education.databinding.MainSanFragmentBinding;
import com.draromex.showlib.video.VideoActivity;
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

public class SanFragment extends BaseFragment {

    private MainSanFragmentBinding binding;
    private BaseQuickAdapter<Type1, BaseViewHolder> adapter;
    /**
     * Index i holds the category shown on tab i; tabListener relies on this to turn a tab position
     * into an id.
     */
    private final List<Category1> categories = new ArrayList<>();
    private final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            // Positions past the end of categories are ignored; with two categories, only
            // positions 0 and 1 trigger a load.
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

    private void loadCategories() {
        HttpClient.getInstance().getRetrofit().create(ApiService.class)
                .getType("265")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new JsonObserver<JsonObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                        // Clearing the list and the tabs together before the request keeps their
                        // indexes aligned if loadCategories runs again.
                        categories.clear();
                        binding.tabLayout.removeAllTabs();
                        showLoading();
                    }

                    @Override
                    public void onNext(@NonNull JsonObject jsonObject) {
                        hideLoading();
                        int code = jsonObject.get("code").getAsInt();
                        // Any other code leaves the tab strip empty without a message, so no tab
                        // is selected and the grid is never filled.
                        if (code == 200) {
                            JsonArray data = jsonObject.get("data").getAsJsonArray();
                            for (int i = 0; i < data.size(); i++) {
                                Category1 category = Category1.fromJson(data.get(i).getAsJsonObject());
                                // The category is stored before its tab is added, because the
                                // first tab added to an empty TabLayout becomes selected and
                                // tabListener then reads categories at that position.
                                categories.add(category);
                                binding.tabLayout.addTab(binding.tabLayout.newTab().setText(category.title));
                            }
                        }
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

    private void loadTypes(String id) {
        HttpClient.getInstance().getRetrofit().create(ApiService.class)
                .getList(id, "1", "1000")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new JsonObserver<JsonObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                        // Only the loading view is shown; the previous category's items remain
                        // until setList below replaces them.
                        showLoading();
                    }

                    @Override
                    public void onNext(@NonNull JsonObject jsonObject) {
                        hideLoading();
                        int code = jsonObject.get("code").getAsInt();
                        List<Type1> mList = new ArrayList<>();
                        // With any other code, mList stays empty and setList clears the grid.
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
                        adapter.setList(mList);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Failures hide the loading view and show a toast, but the grid keeps
                        // whatever list it last received.
                        hideLoading();
                        showToast("网络连接错误，请重试！");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Looks the item up through the adapter field and passes only its id to VideoActivity, after
     * requesting the interstitial.
     */
    private void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        AdManager.getInstance().showInterstitial();
        Type1 type = adapter.getItem(position);

        VideoActivity.start(requireContext(), type.id);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // binding is read by the tab and request callbacks and by onDestroyView, so all of those
        // depend on this having run first.
        binding = MainSanFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Removes tabListener before the view is destroyed so later tab events do not call
        // loadTypes.
        binding.tabLayout.clearOnTabSelectedListeners();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        (adapter = new BaseQuickAdapter<Type1, BaseViewHolder>(R.layout.main_san_item_bottom, null) {

            @Override
            protected void convert(@NotNull BaseViewHolder holder, Type1 o) {

                ImageView iv_image = holder.getView(R.id.iv_image);
                Glide.with(getContext()).load(o.cover)
                        .placeholder(R.mipmap.all_image_place)
                        .error(R.mipmap.all_image_error)
                        .into(iv_image);
                holder.setText(R.id.tv_title, o.title);
                // tv_view shows the view field exactly as the list response delivered it, since
                // loadTypes reads it with getAsString.
                holder.setText(R.id.tv_view, o.view);
            }
        }).setOnItemClickListener((a, v, p) -> onItemClick(a, v, p));
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        // Attached before loadCategories so that the first tab's automatic selection is delivered
        // and loads that category.
        binding.tabLayout.addOnTabSelectedListener(tabListener);
        loadCategories();
    }

}
