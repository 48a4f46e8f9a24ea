/*
 * Shows a swipeable stack of referral cards fetched from the server as a JSON array, and lets the
 * user open each card's link or share it to social apps. The request callback fills mDataList, and
 * RefreshCardAdapter copies that list into the adapter. The card listener updates an "n/total"
 * counter as cards appear. When the last card leaves, the stack is refilled from mDataList after
 * 500 ms, so the same cards play again. Share buttons build a referral URL from the card link, the
 * chosen reference type, the user's branch and an encrypted user id. While the fragment is
 * resumed, the host activity's root view takes a different background colour.
 */
package com.cv.ProfitmartLms.xFragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xActivities.DashboardActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.ApiClient;
import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.AppPreferenceHandler;
import utils.ShareUtils;
import utils.StaticMethods;
import utils.UserSession;
import utils.encryption.xEncryption;

import xCustomViews.cardstackview.CardStackLayoutManager;
import xCustomViews.cardstackview.CardStackListener;
import xCustomViews.cardstackview.CardStackView;
import xCustomViews.cardstackview.Direction;
import xCustomViews.cardstackview.SwipeableMethod;
import xCustomViews.xtooltip.Tooltip;

public class ReferFragment extends BaseFragment {
    private CardStackView _cardStackView;
    /**
     * Parsed cards from the last request. The adapter keeps its own copy, so clearing this list at
     * the start of a new request does not empty the visible stack until RefreshCardAdapter runs
     * again.
     */
    ArrayList<Datamodel> mDataList = new ArrayList<>();

    public static final ReferFragment newInstance() {
        return new ReferFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _cardStackView = view.findViewById(R.id.cardStack);
        CardStackLayoutManager manager = new CardStackLayoutManager(getContext(), new CardStackListener() {
            @Override
            public void onCardDragging(Direction direction, float ratio) {

            }

            @Override
            public void onCardSwiped(Direction direction) {

            }

            @Override
            public void onCardRewound() {

            }

            @Override
            public void onCardCanceled() {

            }

            @Override
            public void onCardAppeared(View view, int position) {

            }

            @Override
            public void onCardDisappeared(View view, int position) {

            }
        });
        // Cards do not rotate while dragged and move only sideways. Swiping is set to the Manual
        // method rather than the library's default.
        manager.setOverlayInterpolator(new LinearInterpolator());
        manager.setMaxDegree(0f);
        manager.setDirections(Direction.HORIZONTAL);
        manager.setCanScrollHorizontal(true);
        manager.setCanScrollVertical(false);
        manager.setSwipeableMethod(SwipeableMethod.Manual);

        _cardStackView.setLayoutManager(manager);
        // The adapter starts empty and gets its items only when CardSwipeDataRequest succeeds.
        _cardStackView.setAdapter(new CardSwipeAdapter());

        manager.setOnCardStackListener(new CardStackListener() {
            @Override
            public void onCardDragging(Direction direction, float ratio) {

            }

            @Override
            public void onCardSwiped(Direction direction) {

            }

            @Override
            public void onCardRewound() {

            }

            @Override
            public void onCardCanceled() {

            }

            @Override
            public void onCardAppeared(View view, int position) {
                // The counter is 1-based: position 2 in a five-card list shows "3/5".
                TextView cardCount = getView().findViewById(R.id.cardCount);
                CardSwipeAdapter _adapter = (CardSwipeAdapter) _cardStackView.getAdapter();
                cardCount.setText(((position + 1) + "/" + _adapter.getItemCount()));
                if (position > 0) {
                    _adapter.RefreshRadiobutton(position);
                }
            }

            @Override
            public void onCardDisappeared(View view, int position) {
                // With 5 cards, the card at position 4 disappearing is the last one, and only that
                // triggers the delayed restart.
                int count = _cardStackView.getAdapter().getItemCount();
                // Restart the stack once the last card is gone
                if (position == count - 1) {
                    new Handler().postDelayed(() -> {
                        RefreshCardAdapter();
                    }, 500);
                }
            }
        });
        CardSwipeDataRequest();
    }

    /**
     * Refills the adapter from mDataList; the stack view is looked up again from the current
     * fragment view, not taken from the field.
     */
    private void RefreshCardAdapter() {
        View view = getView();
        if (view == null)
            return;   // the screen was left before the delayed restart
        CardStackView _cardStackView = view.findViewById(R.id.cardStack);
        ((CardSwipeAdapter) _cardStackView.getAdapter()).RefreshAdapter(mDataList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tints the shared root view while this screen is visible; onPause restores the normal
        // background colour.
        setRootBackground(R.color._GradientDeactiveColor);
    }

    @Override
    public void onPause() {
        super.onPause();
        setRootBackground(R.color._Background);
    }

    /**
     * A missing root view or colour error is printed and otherwise ignored, so the lifecycle
     * callbacks never throw from here.
     */
    private void setRootBackground(int color) {
        try {
            View rootView = getBaseActivity().findViewById(R.id.root);
            rootView.setBackgroundColor(getResources().getColor(color));
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.refer_fragment_screen;
    }

    private void CardSwipeDataRequest() {
        try {
            // Clearing first keeps a repeated request from appending duplicates to the previous
            // result.
            mDataList.clear();
            ApiRepository.getCardSwipeDatas().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            // Expects a top-level array of objects, each with string keys
                            // imagelink, link, title and desc. getString throws on a missing key.
                            // If item 3 of 5 lacks "desc", items 1 and 2 stay in mDataList but the
                            // catch skips RefreshCardAdapter.
                            JSONArray jarray = new JSONArray(responseBody.string());
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject jsonObject = jarray.optJSONObject(i);
                                String imagelink = jsonObject.getString("imagelink");
                                String link = jsonObject.getString("link");
                                String title = jsonObject.getString("title");
                                String desc = jsonObject.getString("desc");
                                Datamodel _datamodel = new Datamodel();
                                _datamodel.link = link;
                                _datamodel.title = title;
                                _datamodel.imagelink = imagelink;
                                _datamodel.desc = desc;
                                mDataList.add(_datamodel);
                            }
                            // Called once after the whole array is parsed. A non-successful HTTP
                            // response adds nothing and leaves the stack unchanged.
                            RefreshCardAdapter();
                        }
                    } catch (Exception ex) {
                        AppException.Print(ex);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The toast needs an attached context. Prefixing "" turns a null message into
                    // the text "null" instead of failing.
                    if (isAdded())
                        Toast.makeText(getContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class CardSwipeAdapter extends RecyclerView.Adapter<CardSwipeAdapter.MyViewHolder> {
        private ArrayList<Datamodel> _mList = new ArrayList<>();
        /**
         * Holds the id of the last radio button checked in any card, starting at type2 to match
         * the holder default.
         */
        private int selectedCheckId = R.id.type2;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.item_refer, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Datamodel item = _mList.get(position);
            // Images load from the server-relative path resolved by getFullimageUrl.
            StaticMethods.setImage(item.getFullimageUrl(), holder.imagefile, false);
            holder.description.setText(item.title);
            holder.subdescription.setText(item.desc);

            holder.fab.setOnClickListener(v -> {
                try {
                    // getLink adds a scheme when missing, so the browser intent always gets an
                    // http or https URI.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                    getBaseActivity().startActivity(browserIntent);
                } catch (Exception ex) {
                    AppException.Print(ex);
                }
            });

            // WhatsApp calls ShareUtils directly. The other networks go through shareImage, which
            // builds the same object with the same arguments.
            holder.whatsapp.setOnClickListener(v -> {
                new ShareUtils(item.title, getPostURL(holder, item),
                        item.getFullimageUrl(), ShareUtils.ShareChooser.WHATSAPP, holder.imagefile).execute();
            });

            holder.facebook.setOnClickListener(v -> {
                shareImage(item.title, getPostURL(holder, item), item.getFullimageUrl(), ShareUtils.ShareChooser.FACEBOOK, holder.imagefile);
            });

            holder.instagram.setOnClickListener(v -> {
                shareImage(item.title, getPostURL(holder, item), item.getFullimageUrl(), ShareUtils.ShareChooser.INSTAGRAM, holder.imagefile);
            });

            holder.linkedin.setOnClickListener(v -> {
                shareImage(item.title, getPostURL(holder, item), item.getFullimageUrl(), ShareUtils.ShareChooser.LINKEDIN, holder.imagefile);
            });

            holder.printerest.setOnClickListener(v -> {
                shareImage(item.title, getPostURL(holder, item), item.getFullimageUrl(), ShareUtils.ShareChooser.PRINTESERT, holder.imagefile);
            });

            holder.twitter.setOnClickListener(v -> {
                shareImage(item.title, getPostURL(holder, item), item.getFullimageUrl(), ShareUtils.ShareChooser.TWITEER, holder.imagefile);
            });

            // The help tooltip is tied to the first card only and shown while the preference says
            // it is still pending. Saving the flag after display means it appears once. The cast
            // requires the host activity to be DashboardActivity.
            if (position == 0) {
                if (AppPreferenceHandler.getShareHelp()) {
                    new Handler().postDelayed(() -> {
                        ((DashboardActivity) getBaseActivity()).showToolTips(holder.whatsapp, Tooltip.Gravity.TOP, "To refer link through Whatsapp, Facebook, Twitter etc. click on these buttons");
                        AppPreferenceHandler.saveShareHelp();
                    }, 500);
                }
            }
        }

        /**
         * Builds link?type=T&branch=B&fr=E, where T is "2" if this card's type2 button is checked
         * and "1" otherwise. Any exception leaves the result as "", because postUrl is only
         * assigned once the whole string is built. Values are concatenated without URL encoding.
         */
        private String getPostURL(MyViewHolder holder, Datamodel item) {
            String postUrl = "";
            try {
                String branchId = UserSession.getLrm().getBranchId();
                String referenceType = holder.type2.isChecked() ? "2" : "1";
                postUrl = item.link + "?type=" + referenceType + "&branch=" + branchId + "&fr=" + getFormatedRM();
            } catch (Exception ex) {
                AppException.Print(ex);
            }
            return postUrl;
        }

        /**
         * Shares through the selected network, passing the card's image view along with the title,
         * URL and image address.
         */
        private void shareImage(String title, String postURL, String imagePath, ShareUtils.ShareChooser choose, ImageView _imageFile) {
            new ShareUtils(title, postURL, imagePath, choose, _imageFile).execute();
        }

        /**
         * Supplies the fr parameter as the encrypted user id. On failure it returns "", which
         * yields a trailing "fr=" with no value.
         */
        private String getFormatedRM() {
            try {
                String rm = UserSession.getLrm().getUserId();
                return new xEncryption().getEncryptedString(rm);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        public int getItemCount() {
            return _mList.size();
        }

        /**
         * Copies the given list instead of keeping its reference, then redraws every card.
         */
        public void RefreshAdapter(ArrayList<Datamodel> list) {
            _mList.clear();
            _mList.addAll(list);
            this.notifyDataSetChanged();
        }

        public void RefreshRadiobutton(int currentIndex) {
        }

        /**
         * Caches one card's views. The reference type is read from these radio buttons at share
         * time, so each card keeps its own choice.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView imagefile;
            private FloatingActionButton fab;
            private TextView description, subdescription;
            private ImageView whatsapp, facebook, twitter, instagram, linkedin, printerest;
            private RadioButton type1, type2;
            private RadioGroup typeRG;

            public MyViewHolder(View view) {
                super(view);
                imagefile = view.findViewById(R.id.imagefile);
                fab = view.findViewById(R.id.fab);
                description = view.findViewById(R.id.description);

                subdescription = view.findViewById(R.id.subdescription);
                whatsapp = view.findViewById(R.id.whatsapp);
                facebook = view.findViewById(R.id.facebook);

                twitter = view.findViewById(R.id.twitter);
                instagram = view.findViewById(R.id.instagram);
                linkedin = view.findViewById(R.id.linkedin);
                printerest = view.findViewById(R.id.printerest);
                type1 = view.findViewById(R.id.type1);
                type2 = view.findViewById(R.id.type2);
                typeRG = view.findViewById(R.id.typeRG);
                // Only newly created holders default to type 2. Binding does not reset the radio
                // group, so a recycled holder keeps the choice made on its earlier card.
                type2.setChecked(true);
                typeRG.setOnCheckedChangeListener((group, checkedId) -> {
                    selectedCheckId = checkedId;
                });
            }
        }
    }

    /**
     * Fields default to "" and are only set from getString, so the getters below do string work
     * without null checks.
     */
    private class Datamodel {
        private String imagelink = "";
        private String link = "";
        private String title = "";
        private String desc = "";

        public String getLink() {
            if (!link.startsWith("http")) {
                return "https://" + link;
            }
            return link;
        }

        public String getFullimageUrl() {
            // The regex "\\\\" matches a single backslash, so "img\a.png" becomes BASE_URL +
            // "img/a.png". The replacement applies to the joined string, base URL included.
            String imageSlug = ApiClient.BASE_URL + imagelink;
            return imageSlug.replaceAll("\\\\", "/");
        }
    }
}
