/*
 * Builds the home tab: a banner carousel, a rolling notice strip, and a two-page pager that shows
 * either a guest view or a logged-in view, each with a recommended product. Requests through
 * CommonService and ProductService fill the shared fields carousels, notificationUrl, mCommendData
 * and selectProductType, which are then pushed into the visible views. A CountDownTimer that
 * restarts itself repeats the banner, notice and recommendation requests until onDestroy cancels
 * it. initData picks the pager page from the user's uid and refreshes the unread-notice dot. The
 * pages and the notice strip report taps back through selectProduct and autoRollTextSelect.
 */
package com.melrotec.Activity.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Activity.Home.recommendView.CommendProductDelegate;
import com.melrotec.Activity.Home.recommendView.LoginView;
import com.melrotec.Activity.Home.recommendView.UnLoginView;
import com.melrotec.Activity.Products.CurrentProduct.ProductCurrentActivity;
import com.melrotec.Activity.Products.ProductDetailActivity;
import com.melrotec.Bean.Carousel;
import com.melrotec.Bean.CommendData;
import com.melrotec.Bean.CompanyMessage;
import com.melrotec.Bean.CurrentProduct;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.ShortProduct;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BasePage;
import com.melrotec.HttpServer.Service.CommonService;
import com.melrotec.HttpServer.Service.ProductService;
import com.melrotec.R;
import com.melrotec.SpecialView.AutoTextView;
import com.melrotec.SpecialView.CustomViewPager;
import com.melrotec.SpecialView.flashview.FlashView;
import com.melrotec.SpecialView.flashview.listener.FlashViewListener;
import com.melrotec.Utils.GsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both callbacks itself: AutoTextView reports which notice is showing, and the two
 * pager pages report which recommended product was tapped.
 */
public class HomePage extends BasePage implements AutoTextView.AutoRollTextSelectItem, CommendProductDelegate{
    private LinearLayout Ll_Notification;

    @ViewInject(R.id.ViewPager_content)
    private CustomViewPager contentViewPager;
    @ViewInject(R.id.Ll_RollViewPager)
    private FlashView flashView;

    /**
     * Rolling notice titles; its delegate is this page, so the visible index lands in itemPostion.
     */
    private AutoTextView mAutoTextView;

    private List<CompanyMessage> lastDeals;
    private List<Carousel> carousels;
    private CommonService commonService;

    /**
     * Last parsed recommendation, kept between requests so a page switch in refreshHomeContent can
     * show it without a new request; stays null until the first successful response.
     */
    private CommendData mCommendData;
    private ProductService productService;

    private CountDownTimer downTimer;
    /**
     * Product type code that goes with mCommendData; -1 until a recommendation has been parsed.
     */
    private int selectProductType = -1;

    /**
     * Links parallel to the rolling titles: index i here belongs to title i, so a tap on the strip
     * opens notificationUrl.get(itemPostion).
     */
    private List<String> notificationUrl = new ArrayList<>();
    private int itemPostion = 0;

    public HomePage(Context ct) {
        super(ct);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        /*Banner Title*/
        final View view = inflater.inflate(R.layout.fragment_home, null);
        // Fills the @ViewInject fields contentViewPager and flashView from this layout; it must
        // run before lines that use them, such as setScrollable and setImageUris below.
        ViewUtils.inject(this, view);

        TextView titleTextView = (TextView) view.findViewById(R.id.bar_Tv_Title);
        titleTextView.setVisibility(View.GONE);

        RelativeLayout bar_rl_right = (RelativeLayout) view.findViewById(R.id.bar_Relative_Right);
        bar_rl_right.setOnClickListener(this);
        ImageView iamgeView = (ImageView) view.findViewById(R.id.bar_Imgv_Right);
        iamgeView.setVisibility(View.VISIBLE);
        iamgeView.setImageResource(R.drawable.bar_right_image);

        ImageView bar_ImgV_Title = (ImageView) view.findViewById(R.id.bar_ImgV_Title);
        bar_ImgV_Title.setVisibility(View.VISIBLE);
        bar_ImgV_Title.setImageResource(R.mipmap.bar_title);

        mAutoTextView = (AutoTextView) view.findViewById(R.id.atv_Notification);
        Ll_Notification = (LinearLayout) view.findViewById(R.id.Ll_Notification);
        Ll_Notification.setOnClickListener(this);
        // Registering the delegate lets autoRollTextSelect track the shown notice, which
        // processClick reads when the strip is tapped.
        mAutoTextView.delegate = this;

        // Swiping is turned off, so the shown page changes only through setCurrentItem in
        // refreshHomeContent.
        contentViewPager.setScrollable(false);

        ArrayList<View> viewList = new ArrayList<View>();
        LoginView loginView = new LoginView(ct);
        UnLoginView unLoginView = new UnLoginView(ct);

        // Order is fixed: UnLoginView at index 0 and LoginView at index 1. The adapter,
        // commendProductRequest, refreshHomeContent and onDestroy all cast pages by these indexes.
        viewList.add(unLoginView);
        viewList.add(loginView);

        HomePagerAdapter adapter = new HomePagerAdapter(viewList);
        contentViewPager.setAdapter(adapter);

        // Both pages send product taps to selectProduct.
        loginView.delegate = this;
        unLoginView.delegate = this;

        // Refreshes banner, notices and recommended product every 8 minutes
        downTimer = new CountDownTimer(8000 * 60 + 200, 480 * 1000) {
            @Override
            public void onTick(long l) {
                getPictureRequest();
                getHotActivityRequest();
                commendProductRequest();
            }

            @Override
            public void onFinish() {
                // Restarting from onFinish keeps the refresh looping until onDestroy cancels it.
                downTimer.start();
            }
        };

        getPictureRequest();
        getHotActivityRequest();

        downTimer.start();
        // The banner starts with no images; downloadCarousel replaces the URIs when the carousel
        // response arrives.
        flashView.setImageUris(new ArrayList<String>());
        return view;
    }

    /**
     * Loads company messages. On errorCode 0 with a non-empty list, it rebuilds the titles and
     * notificationUrl in the same order. A null or empty list, or an error, leaves the previous
     * strip and links unchanged. No error listener is passed.
     */
    private void getHotActivityRequest() {
        if(commonService == null) {
            commonService = new CommonService(ct);
        }
        commonService.getCompanyMessage(new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult result) {
                if (result != null && result.getErrorCode() == 0) {
                    Gson mGson = new Gson();
                    lastDeals = GsonUtils.changeGsonBeanList(mGson,
                            result.getData(), CompanyMessage.class);
                    if (null != lastDeals && lastDeals.size() > 0) {
                        List<String> titles = new ArrayList<String>();
                        // Cleared before refilling so link indexes match the new title list rather
                        // than adding to the old one.
                        notificationUrl.clear();

                        for(CompanyMessage temp : lastDeals) {
                            titles.add(temp.getTitle());
                            notificationUrl.add(temp.getLink());
                        }

                        mAutoTextView.setNewInfoList(titles);
                        // Stopping first and then starting again makes the roll begin over with
                        // the new titles.
                        mAutoTextView.stopRoll();
                        mAutoTextView.startRoll();
                    }
                }
            }
        }, null);
    }

    /**
     * On success this replaces the carousels field and hands it to downloadCarousel, whose banner
     * click listener reads the list the shown banner was built from.
     */
    private void getPictureRequest() {
        // Created lazily and shared with getHotActivityRequest, so both requests use one
        // CommonService.
        if (commonService == null) {
            commonService = new CommonService(ct);
        }
        commonService.getCarousel(new Response.Listener<JsonResult>() {

            @Override
            public void onResponse(JsonResult jsonObject) {
                if (jsonObject != null && jsonObject.getErrorCode() == 0) {// 有数据
                    Gson mGson = new Gson();
                    carousels = GsonUtils.changeGsonBeanList(mGson,
                            jsonObject.getData(), Carousel.class);
                    downloadCarousel(carousels);
                }
            }
        }, null);
    }

    /**
     * A null or empty list keeps the current banner and its listener. Image URIs follow the list
     * order, so a clicked position maps to the same Carousel.
     */
    private void downloadCarousel(final List<Carousel> list) {
        if (list != null && list.size() > 0) {
            List<String> imageUris = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Carousel carousel = list.get(i);
                imageUris.add(carousel.getImageurl());
            }

            flashView.setImageUris(imageUris);
            flashView.setOnPageClickListener(new FlashViewListener() {
                @Override
                public void onClick(int position) {
                    if (list != null) {
                        // position indexes the list captured when this listener was built, the
                        // same list the image URIs came from.
                        Carousel carousel = list.get(position);
                        if (carousel != null) {
                            String url = carousel.getLink();
                            if (url != null) {
                                // The analytics event id is built from the position, so position 2
                                // gives "albu021".
                                MobclickAgent.onEvent(ct, "albu0" + position + "1");

                                Intent intent = new Intent(ct, ZQInformationActivity.class);
                                intent.putExtra("ACTION", ZQInformationActivity.FLASH_SHARE);

                                // The access token is appended only for secure carousels while an
                                // access token exists; otherwise the link is opened as given.
                                if (carousel.isSecure() && BaseApplication.getApp().getAccessToken() != null) {
                                    url += "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token();
                                }

                                intent.putExtra("URL", url);
                                intent.putExtra("POSITION", position);
                                ct.startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the recommended product. A parsed non-null CommendData replaces mCommendData and
     * selectProductType; a null parse keeps the previous pair. The page currently shown is then
     * redrawn with whatever pair is held. Besides initData, the refresh timer also calls this
     * method.
     */
    public void commendProductRequest() {
        if(productService == null) {
            productService = new ProductService(ct);
        }
        productService.getCommendProduct(new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult result) {
                if(result != null && result.getErrorCode() == 0) {
                    Gson gson = new Gson();
                    CommendData commendData = GsonUtils.changeGsonToBean(gson, result.getData(), CommendData.class);

                    if(commendData != null) {
                        selectProductType = commendData.getType();
                        mCommendData = commendData;
                    }

                    ((Activity)ct).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the visible page is updated; the hidden one gets the current
                            // product when refreshHomeContent switches to it.
                            HomePagerAdapter adapter = (HomePagerAdapter) contentViewPager.getAdapter();

                            // Index 0 is the guest view and index 1 the logged-in view, matching
                            // the order the list was built in initView.
                            if(contentViewPager.getCurrentItem() == 0) {
                                UnLoginView view = (UnLoginView)adapter.pages.get(contentViewPager.getCurrentItem());
                                view.setLayoutWithProduct(selectProductType, mCommendData);
                            }
                            else if( contentViewPager.getCurrentItem() == 1) {
                                LoginView view = (LoginView)adapter.pages.get(contentViewPager.getCurrentItem());
                                view.setLayoutWithProduct(selectProductType, mCommendData);
                            }
                        }
                    });
                }
            }
        }, null);
    }

    @Override
    public void initData() {
        // Picks the page first using the cached recommendation, updates the unread dot, and then
        // requests a fresh recommendation that redraws whichever page is now current.
        refreshHomeContent();
        messageNotice();

        commendProductRequest();
    }

    /**
     * A user counts as logged in only when user info exists and uid > 0; a uid of 0 or less takes
     * the guest branch.
     */
    public void refreshHomeContent() {
        if (app.getUserInfo() != null && app.getUserInfo().getUid() > 0) {
            HomePagerAdapter adapter = (HomePagerAdapter) contentViewPager.getAdapter();

            LoginView view = (LoginView) adapter.pages.get(1);
            // The logged-in page gets the account and the cached product before it is shown.
            view.setLayoutWithAccount(app.getAccount());
            view.setLayoutWithProduct(selectProductType, mCommendData);
            // Passing false switches pages without the slide animation.
            contentViewPager.setCurrentItem(1, false);
            adapter.notifyDataSetChanged();
        }
        else {
            HomePagerAdapter adapter = (HomePagerAdapter) contentViewPager.getAdapter();

            UnLoginView view = (UnLoginView) adapter.pages.get(0);
            view.setLayoutWithProduct(selectProductType, mCommendData);
            contentViewPager.setCurrentItem(0, false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Guests count unread notices under uid 0, the same key MessageCenterActivity uses for them. A
     * count of zero hides the dot; any other count shows it.
     */
    private void messageNotice() {
        int count = 0;

        if (app.getUserInfo() != null && app.getUserInfo().getUid() > 0) {
            count = app.noticesDB.unReadNoticeCount(app.getUserInfo().getUid());
        }else {
            count = app.noticesDB.unReadNoticeCount(0);
        }
        if (count == 0) {
            contentView.findViewById(R.id.Imgv_point).setVisibility(View.GONE);
        } else {
            ImageView imageView = (ImageView) contentView
                    .findViewById(R.id.Imgv_point);
            imageView
                    .setBackgroundResource(R.mipmap.dot_white);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void processClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.bar_Relative_Right: {
                MobclickAgent.onEvent(ct, "dxxzxu");
                Intent intent = new Intent(ct, MessageCenterActivity.class);
                ((BaseActivity) ct).startActivityForResult(intent, 9001);

            }
            break;
            case R.id.Ll_Notification: {
                // The strip's index can lag behind a reload that brought fewer links, so a link
                // opens only while itemPostion is inside the list.
                if(notificationUrl != null && notificationUrl.size() > itemPostion) {
                    Intent intent = new Intent(ct, ZQInformationActivity.class);
                    intent.putExtra("URL", notificationUrl.get(itemPostion));
                    intent.putExtra("ACTION", ZQInformationActivity.NOTIFICATION_HOME);
                    ct.startActivity(intent);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Stops the refresh timer and has the logged-in view drop its account observer.
     */
    @Override
    public void onDestroy() {
        downTimer.cancel();
        ((LoginView) ((HomePagerAdapter) contentViewPager.getAdapter()).pages.get(1)).onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the message center's 9001 result triggers work here; other request codes are
            // ignored apart from the superclass call.
            case 9001:
                messageNotice();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing opens when data is null or the type is not one of the cases below. Types 1, 2 and 3
     * open ProductDetailActivity, and type 10 opens ProductCurrentActivity. All four start with
     * request code 3001.
     */
    @Override
    public void selectProduct(int type, CommendData data) {
        if(data != null) {
            switch (type) {
                case 1: {
                    Intent intent = new Intent(ct, ProductDetailActivity.class);

                    if(data.getObject() != null) {
                        // The cast assumes type 1 carries a ShortProduct; an object of another
                        // class would throw ClassCastException.
                        ShortProduct mProduct = (ShortProduct) data.getObject();
                        intent.putExtra("SHORTPRODUCT", mProduct);
                    }

                    MobclickAgent.onEvent(ct, "ctjkzsu");

                    ((BaseActivity)ct).startActivityForResult(intent, 3001);
                }
                break;
                case 2: {
                    MobclickAgent.onEvent(ct, "ctjdzsu");

                    Intent intent = new Intent(ct, ProductDetailActivity.class);
                    if(data.getObject() != null) {
                        // Types 2 and 3 both expect an InvestProduct under the key "INVEST" and
                        // differ only in their analytics event.
                        InvestProduct mProduct = (InvestProduct)data.getObject();
                        intent.putExtra("INVEST", mProduct);
                    }
                    ((BaseActivity)ct).startActivityForResult(intent, 3001);
                }
                break;
                case 3:
                {
                    MobclickAgent.onEvent(ct, "ctjtzsu");

                    Intent intent = new Intent(ct, ProductDetailActivity.class);
                    if(data.getObject() != null) {
                        InvestProduct mProduct = (InvestProduct)data.getObject();
                        intent.putExtra("INVEST", mProduct);
                    }
                    ((BaseActivity)ct).startActivityForResult(intent, 3001);
                }
                break;
                case 10:
                {
                    Intent intent = new Intent(ct, ProductCurrentActivity.class);

                    if(data.getObject() != null) {
                        // Type 10 expects a CurrentProduct and is the only case that opens
                        // ProductCurrentActivity.
                        CurrentProduct mProduct = (CurrentProduct)data.getObject();
                        intent.putExtra("CURRENT", mProduct);
                    }

                    ((BaseActivity)ct).startActivityForResult(intent, 3001);
                }
                break;
            }
        }
    }

    @Override
    public void autoRollTextSelect(int itemPosition) {
        // Stores the index of the notice on screen, which processClick uses to pick from
        // notificationUrl.
        itemPostion = itemPosition;
    }

    /**
     * Serves exactly the two fixed views. Position 1 is always treated as LoginView and every
     * other position as UnLoginView. Each view's contentView serves as the page key, which
     * isViewFromObject matches by identity.
     */
    class HomePagerAdapter extends PagerAdapter{
        private ArrayList<View> pages;

        public HomePagerAdapter(ArrayList<View> pages){
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same contentView that instantiateItem added for this position.
            if(position == 1) {
                LoginView view = (LoginView)pages.get(position);
                container.removeView(view.contentView);
            }
            else {
                UnLoginView view = (UnLoginView)pages.get(position);
                container.removeView(view.contentView);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if(position == 1) {
                LoginView view = (LoginView)pages.get(position);
                // The account is reapplied each time the logged-in page is attached, so a
                // re-created page shows current account data.
                view.setLayoutWithAccount(app.getAccount());
                container.addView(view.contentView);

                return view.contentView;
            }
            else {
                UnLoginView view = (UnLoginView)pages.get(position);
                container.addView(view.contentView);
                return view.contentView;
            }
        }
    }
}
