/*
 * Shows one user's profile: a header bound from a fetched UserInfo, and one PathListView whose
 * adapter and backing list change with the selected tab. Work goes through startTask with an int
 * type code. doInBackground fills fields for that code, and onPostExecute reads the same fields to
 * update the header, adapters and footer. pageIndex is shared by all tabs: each fetch helper
 * requests the current page and then adds one, and switchTab or a type 1 refresh resets it to 0.
 * Follow toggles run as TYPE_FOLLOW, and selectedPosition picks the header user or a list row.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.Product;
import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.adapter.detail.DynamicAdapter;
import com.cytaren.app.model.adapter.detail.UserFollowListAdapter;
import com.cytaren.app.model.adapter.detail.UserSceneAdapter;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.MessageApi;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.data.api.UserActionApi;
import com.cytaren.app.model.data.api.UserInfoApi;
import com.cytaren.app.model.file.ListSorter;
import com.cytaren.app.model.load.image.ImageDownloader;
import com.cytaren.app.view.path.PathListView;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Profile page for one user: a header with follow and message buttons, and four tabs (dynamic,
 * scene, concern, fans) that share one list view. Network fetches happen in doInBackground.
 * onPostExecute then applies their results to the views, using the same type codes.
 */
public class FragmentUser extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	/**
	 * Puts the id, name and avatar into a string map, which readArguments parses back. The id is
	 * written with String.valueOf so that Integer.parseInt can read it there.
	 */
	public static void open(Activity activity, int userId, String name,
			String avatar) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("uid", String.valueOf(userId));
		args.put("name", name);
		args.put("avatar", avatar);
		IntentHelper.openDetail(activity, 4, args);
	}

	private UserSceneAdapter sceneAdapter;
	/**
	 * Rows for the scene tab, read as Product in onItemClick. Each scene load replaces this list.
	 */
	private List sceneList;

	private ImageDownloader imageDownloader;

	/**
	 * Orders each fetched scene page by the getDrawableIndex field before it is shown.
	 */
	private ListSorter sorter;
	/**
	 * Both bitmaps are downloaded in task -1 and recycled in releaseResources. bindUserInfo draws
	 * them only when they are non-null.
	 */
	private Bitmap backgroundBitmap;
	private Bitmap avatarBitmap;
	/**
	 * Written only by setFooter. It is true when the last page came back full, and it gates
	 * load-more in onScrollStateChanged.
	 */
	private boolean hasMore;
	/**
	 * Set when a next-page task starts and cleared in onPostExecute for the three more types. This
	 * stops an idle scroll from queuing a second next-page request while one is running.
	 */
	private boolean loadingMore;

	private int userId;

	private String userName;

	private String userAvatar;

	/**
	 * Null until task -1 runs, and bindUserInfo shows an empty header while it is null. A follow
	 * also targets this user when selectedPosition is -1.
	 */
	private UserInfo userInfo;

	/**
	 * Next page number to request, shared by whichever tab is active. Each get...List helper uses
	 * it and then increments it, even if the fetch returned nothing.
	 */
	private int pageIndex;

	private View headerView;

	private ImageView backgroundImage;

	private ImageView avatarImage;

	private ImageView genderImage;

	private ImageView vipImage;

	private FrameLayout vipFrame;

	private TextView nameText;

	private TextView introText;

	private ImageView concernButton;

	private ImageView concernMutualButton;

	private ImageView messageButton;

	private RelativeLayout dynamicTab;

	private ProgressBar headerLoading;

	private LinearLayout sceneTab;

	private LinearLayout concernTab;

	private LinearLayout fansTab;

	private TextView concernCountText;

	private TextView fansCountText;

	private PathListView listView;

	private UserFollowListAdapter fansAdapter;

	/**
	 * Backs both the concern and the fans tab. switchTab gives it a fresh empty list on entering
	 * either tab, and the concern and fans more types append to it.
	 */
	private List relationList;
	/**
	 * Holds only the latest next page, until onPostExecute appends it to relationList.
	 */
	private List moreRelationList;

	private View footerView;

	private TextView footerText;

	private ProgressBar footerLoading;

	private UserFollowListAdapter concernAdapter;

	private DynamicAdapter dynamicAdapter;

	private List dynamicList;
	/**
	 * Holds the latest next page of dynamic rows, until onPostExecute appends it to dynamicList.
	 */
	private List moreDynamicList;

	/**
	 * One of the TAB_ values. It starts at TAB_DYNAMIC, matching the dynamic adapter that
	 * setupViews installs.
	 */
	private int currentTab;

	/**
	 * Each LOAD_ code equals its TAB_ id, so switchTab passes the tab's own value as the
	 * first-page task. The TYPE_ values are the remaining task codes, and -1 is the full profile
	 * load.
	 */
	private final int TAB_DYNAMIC = 0;
	private final int TAB_SCENE = 1;
	private final int TAB_CONCERN = 2;
	private final int TAB_FANS = 3;
	private final int TYPE_DYNAMIC_MORE = 4;
	private final int TYPE_CONCERN_MORE = 6;
	private final int TYPE_FANS_MORE = 7;
	private final int TYPE_FOLLOW = 8;
	private final int LOAD_DYNAMIC = 0;
	private final int LOAD_SCENE = 1;
	private final int LOAD_CONCERN = 2;
	private final int LOAD_FANS = 3;
	/**
	 * A page with fewer rows than this is treated as the last page. For example, 20 rows keeps the
	 * footer as a more label, while 13 rows removes it.
	 */
	private final int PAGE_SIZE = 20;

	/**
	 * Adapter position of the last visible row, counting the header and footer. onScroll stores it
	 * for the idle check in onScrollStateChanged.
	 */
	private int lastVisibleItem;

	/**
	 * Result of the last follow or unfollow call. onPostExecute changes relationState only when it
	 * is true.
	 */
	private boolean followResult;

	/**
	 * -1 means the follow targets the profile user. Any other value is an index into relationList.
	 * It is reset to -1 after each follow result.
	 */
	private int selectedPosition;

	/**
	 * With a user loaded, relationState decides the buttons. The follow button hides when nobody
	 * is logged in, on one's own profile, or at "0013". The mutual button shows only at "0013",
	 * the message button shows at "0012" or "0013", and the follow image uses the added drawable
	 * only at "0011". With no user, every header field is reset.
	 */
	private void bindUserInfo() {
		if (userInfo != null) {
			if (CurrentUser.currentUser == null
					|| userId == CurrentUser.currentUser.userId
					|| (userInfo.relationState.equals("0013"))) {
				concernButton.setVisibility(View.GONE);
			} else {
				concernButton.setVisibility(View.VISIBLE);
			}

			if (userInfo.relationState.equals("0013")) {
				concernMutualButton.setVisibility(View.VISIBLE);
			} else {
				concernMutualButton.setVisibility(View.GONE);
			}

			if ((userInfo.relationState.equals("0012"))
					|| userInfo.relationState.equals("0013")) {
				messageButton.setVisibility(View.VISIBLE);
			} else {
				messageButton.setVisibility(View.GONE);
			}

			if (userInfo.relationState.equals("0011")) {
				concernButton
						.setImageResource(R.drawable.item_viewheader_added_btn);
			} else {
				concernButton
						.setImageResource(R.drawable.item_viewheader_add_btn);
			}

			// For example, a concernCount of 12 shows as "(12)".
			concernCountText.setText("(" + userInfo.concernCount + ")");

			fansCountText.setText("(" + userInfo.fansCount + ")");

			genderImage.setVisibility(View.VISIBLE);

			if (userInfo.sex == 0) {
				genderImage.setImageResource(R.drawable.user_sex_man);
			} else {
				genderImage.setImageResource(R.drawable.user_sex_woman);
			}

			// level 2 shows the red icon and any other non-zero level shows the blue one. Level
			// 0 hides the whole frame.
			if (userInfo.level == 2) {
				vipImage.setImageResource(R.drawable.user_redv);
			} else {
				vipImage.setImageResource(R.drawable.user_bluev);
			}

			if (userInfo.level != 0) {
				vipFrame.setVisibility(View.VISIBLE);
			} else {
				vipFrame.setVisibility(View.GONE);
			}

			nameText.setText(userInfo.nickname);

			// A null levelDesc leaves the earlier intro text in place.
			if (userInfo.levelDesc != null) {
				introText.setText(userInfo.levelDesc);
			}

			if (avatarBitmap != null)
				avatarImage.setImageBitmap(avatarBitmap);
			if (backgroundBitmap != null)
				backgroundImage.setImageBitmap(backgroundBitmap);
		} else {
			concernCountText.setText("(0)");
			fansCountText.setText("(0)");
			concernButton.setVisibility(View.GONE);
			concernMutualButton.setVisibility(View.GONE);
			messageButton.setVisibility(View.GONE);
			genderImage.setVisibility(View.GONE);
			vipFrame.setVisibility(View.GONE);
			nameText.setText("");
			introText.setText("");

			// The avatar read from the cache in readArguments still shows here if it was found;
			// otherwise the shared placeholder is used.
			avatarImage.setImageBitmap(avatarBitmap == null ? AppConstants.placeholderBitmap
					: avatarBitmap);
			backgroundImage.setImageResource(R.drawable.default_cover);
		}
	}

	/**
	 * Does nothing for the tab already shown. Otherwise it moves the highlight, resets pageIndex,
	 * gives the new tab a fresh empty list on its adapter, restores the loading footer, and starts
	 * that tab's first-page load.
	 */
	private void switchTab(int id) {
		if (currentTab != id) {
			switch (currentTab) {
			case TAB_DYNAMIC:
				dynamicTab
						.setBackgroundResource(R.drawable.home_btn_null_160x86);
				break;
			case TAB_SCENE:
				sceneTab.setBackgroundResource(R.drawable.home_btn_null_160x86);
				break;
			case TAB_CONCERN:
				concernTab
						.setBackgroundResource(R.drawable.home_btn_null_160x86);
				break;
			case TAB_FANS:
				fansTab.setBackgroundResource(R.drawable.home_btn_null_160x86);
				break;
			}

			switch (id) {
			case TAB_DYNAMIC:
				dynamicTab
						.setBackgroundResource(R.drawable.home_btn__null_on_160x86);
				break;
			case TAB_SCENE:
				sceneTab.setBackgroundResource(R.drawable.home_btn__null_on_160x86);
				break;
			case TAB_CONCERN:
				concernTab
						.setBackgroundResource(R.drawable.home_btn__null_on_160x86);
				break;
			case TAB_FANS:
				fansTab.setBackgroundResource(R.drawable.home_btn__null_on_160x86);
				break;
			}

			currentTab = id;
			pageIndex = 0;

			// The footer is removed before being added back so the list holds only one footer. Its
			// loading text and spinner are restored because setFooter may have switched it to the
			// more label.
			listView.removeFooterView(footerView);
			footerText.setText("加载中...");
			footerLoading.setVisibility(View.VISIBLE);

			if (id == TAB_DYNAMIC) {
				listView.setAdapter(dynamicAdapter);
				dynamicList = new ArrayList();
				dynamicAdapter.setInfoList(dynamicList);
				listView.addFooterView(footerView);
				startTask(LOAD_DYNAMIC, false, null);
			} else if (id == TAB_SCENE) {
				listView.setAdapter(sceneAdapter);
				sceneList = new ArrayList();
				sceneAdapter.setInfoList(sceneList);
				listView.addFooterView(footerView);
				startTask(LOAD_SCENE, false, null);
			} else if (id == TAB_CONCERN) {
				listView.setAdapter(concernAdapter);
				relationList = new ArrayList();
				concernAdapter.setInfoList(relationList);
				listView.addFooterView(footerView);
				startTask(LOAD_CONCERN, false, null);
			} else if (id == TAB_FANS) {
				listView.setAdapter(fansAdapter);
				relationList = new ArrayList();
				fansAdapter.setInfoList(relationList);
				listView.addFooterView(footerView);
				startTask(LOAD_FANS, false, null);
			}
		}
	}

	/**
	 * Called on the background path. It passes the viewer id, or -1 when nobody is logged in,
	 * along with the profile id.
	 */
	private List getConcernList() {
		List list = MessageApi
				.getAttenList(
						pageIndex,
						CurrentUser.currentUser == null ? -1
								: CurrentUser.currentUser.userId, userId);
		pageIndex = pageIndex + 1;
		return list;
	}

	private List getDynamicList() {
		List list = SceneApi.getUserWall(pageIndex, userId);
		pageIndex = pageIndex + 1;
		return list;
	}

	/**
	 * Same paging and viewer-id rule as getConcernList, but fetches the fans page.
	 */
	private List getFansList() {
		List list = MessageApi
				.getUserFans(pageIndex,
						CurrentUser.currentUser == null ? -1
								: CurrentUser.currentUser.userId, userId);
		pageIndex = pageIndex + 1;
		return list;
	}

	/**
	 * Unlike the other helpers, this one passes PAGE_SIZE explicitly and sorts the page before
	 * advancing pageIndex.
	 */
	private List getSceneList() {
		List list = SceneApi.fetchScenes(pageIndex, PAGE_SIZE, userId);

		sorter.sortByField(list, "getDrawableIndex");

		pageIndex = pageIndex + 1;
		return list;
	}

	/**
	 * true keeps the footer but swaps the spinner for the more label; false removes the footer.
	 * Either way, hasMore records the choice for the scroll handler.
	 */
	private void setFooter(boolean visible) {
		if (visible) {
			hasMore = true;
			footerText.setText("更多");
			footerLoading.setVisibility(View.GONE);
		} else {
			hasMore = false;
			listView.removeFooterView(footerView);
		}
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.common_path, null);
	}

	@Override
	public final void initData() {
		concernButton.setOnClickListener(this);
		concernMutualButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		dynamicTab.setOnClickListener(this);
		sceneTab.setOnClickListener(this);
		concernTab.setOnClickListener(this);
		fansTab.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	/**
	 * Type 1 reloads the whole profile through task -1, from the first page. All other types are
	 * ignored.
	 */
	@Override
	public final void onRefresh(int type, Bundle bundle) {
		if (type == 1) {
			pageIndex = 0;
			startTask(-1, false, null);
		}
	}

	/**
	 * The overload without a bundle ignores every type.
	 */
	@Override
	public final void onRefresh(int type) {
	}

	/**
	 * Parses the map built by open. A uid that is not a number makes parseInt throw. State is
	 * reset for a fresh profile: no user, dynamic tab, page 0, no selected row. The avatar comes
	 * from the image cache and may be null, which bindUserInfo handles.
	 */
	@Override
	public final void readArguments(Bundle bundle) {
		userId = Integer.parseInt(bundle.getString("uid"));
		userName = bundle.getString("name");
		userAvatar = bundle.getString("avatar");
		userInfo = null;
		imageDownloader = new ImageDownloader(getActivity());
		sorter = new ListSorter();
		avatarBitmap = imageDownloader.getCachedIcon(userAvatar);
		currentTab = 0;
		hasMore = true;
		loadingMore = false;
		pageIndex = 0;
		selectedPosition = -1;
	}

	/**
	 * The header widgets live in a separately inflated view that setupViews hands to the list. The
	 * footer is inflated once and reused across all tabs.
	 */
	@Override
	public final void initViews(View view) {
		listView = (PathListView) view.findViewById(R.id.common_path_main);

		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.detail_user_item_header, null);
		backgroundImage = (ImageView) headerView
				.findViewById(R.id.userheaderitem_image_background);
		avatarImage = (ImageView) headerView
				.findViewById(R.id.userheaderitem_image_icon);
		genderImage = (ImageView) headerView
				.findViewById(R.id.userheaderitem_image_gender);
		vipImage = (ImageView) headerView
				.findViewById(R.id.userheaderitem_image_vip);
		vipFrame = (FrameLayout) headerView
				.findViewById(R.id.userheaderitem_frame_vip);
		nameText = (TextView) headerView
				.findViewById(R.id.userheaderitem_text_name);
		introText = (TextView) headerView
				.findViewById(R.id.userheaderitem_text_introduce);
		concernButton = (ImageView) headerView
				.findViewById(R.id.userheaderitem_image_concern);
		concernMutualButton = (ImageView) headerView
				.findViewById(R.id.userheaderitem_image_concernmutual);
		messageButton = (ImageView) headerView
				.findViewById(R.id.userheaderitem_image_message);
		dynamicTab = (RelativeLayout) headerView
				.findViewById(R.id.userheaderitem_relative_dynamic);
		headerLoading = (ProgressBar) headerView
				.findViewById(R.id.userheaderitem_progress_loading);
		sceneTab = (LinearLayout) headerView
				.findViewById(R.id.userheaderitem_linear_scene);
		concernTab = (LinearLayout) headerView
				.findViewById(R.id.userheaderitem_linear_concern);
		fansTab = (LinearLayout) headerView
				.findViewById(R.id.userheaderitem_linear_fans);
		concernCountText = (TextView) headerView
				.findViewById(R.id.userheaderitem_text_concernnum);
		fansCountText = (TextView) headerView
				.findViewById(R.id.userheaderitem_text_fansnum);

		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pulldown_footer, null);
		footerText = (TextView) footerView
				.findViewById(R.id.pulldown_footer_text);
		footerLoading = (ProgressBar) footerView
				.findViewById(R.id.pulldown_footer_loading);
	}

	/**
	 * The fields are nulled after recycling so that bindUserInfo's null checks skip recycled
	 * bitmaps.
	 */
	@Override
	public final void releaseResources() {
		if (avatarBitmap != null) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	/**
	 * Binds whatever userInfo holds, which gives an empty header when it is still null. It then
	 * shows the loading footer, installs the header, and creates one adapter per tab. switchTab
	 * and onPostExecute use these adapters, so they need this method to have run first.
	 */
	@Override
	public final void setupViews(LayoutInflater inflater) {
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).titleText.setText(userName);
		}
		bindUserInfo();

		concernTab.setVisibility(View.VISIBLE);
		fansTab.setVisibility(View.VISIBLE);

		headerLoading.setVisibility(View.GONE);

		listView.addFooterView(footerView);
		footerText.setText("加载中...");
		footerLoading.setVisibility(View.VISIBLE);
		listView.setHeader(headerView, backgroundImage);

		dynamicAdapter = new DynamicAdapter(inflater);
		sceneAdapter = new UserSceneAdapter(inflater);
		concernAdapter = new UserFollowListAdapter(this, inflater);
		fansAdapter = new UserFollowListAdapter(this, inflater);
		listView.setAdapter(dynamicAdapter);
	}

	/**
	 * Highlights the dynamic row whose song id matches the current song. This happens only when
	 * playMode is 1 and the song belongs to the profile user; in every other case the highlight is
	 * cleared. doInBackground also calls this after the dynamic and scene loads.
	 */
	@Override
	public final void onMediaChanged() {
		boolean found = false;

		if (dynamicList != null)
			if (dynamicList.size() > 0)
				if (PlaybackController.currentSong != null)
					if (PlaybackController.playMode == 1)
						if (userInfo.userId == PlaybackController.currentSong.userId) {
							String songId = PlaybackController.currentSong.id;
							for (int i = 0; i < dynamicList.size(); i++) {
								if (songId
										.equals(((SongInfo) dynamicList.get(i)).id)) {
									dynamicAdapter.setPlaying(true, i);
									found = true;
									break;
								}

							}
						}
		if (!found) {
			dynamicAdapter.setPlaying(false, -1);
		}
	}

	/**
	 * Applies to the views whatever doInBackground fetched for the same type.
	 */
	@Override
	public final void onPostExecute(int type) {
		// On a return code other than "0000", shows the error message and finishes the activity.
		// On success, it rebinds the header and shows the first dynamic page that the same task
		// fetched.
		if (type == -1) {
			if ("0000".equals(userInfo.returnCode)) {
				bindUserInfo();
				if (dynamicList == null || dynamicList.size() < PAGE_SIZE) {
					setFooter(false);
				} else {
					setFooter(true);
				}
				dynamicAdapter.setInfoList(dynamicList);
			} else {
				Toast.makeText(getActivity(), userInfo.errorMessage,
						Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		} else if (type == LOAD_DYNAMIC) {
			if (dynamicList == null || dynamicList.size() < PAGE_SIZE) {
				setFooter(false);
			} else {
				setFooter(true);
			}
			dynamicAdapter.setInfoList(dynamicList);
		} else if (type == LOAD_SCENE) {
			// The scene tab always drops its footer after the first page, and onScrollStateChanged
			// has no scene branch, so only one scene page is shown.
			setFooter(false);
			sceneAdapter.setInfoList(sceneList);
		} else if (type == LOAD_CONCERN) {
			if (relationList == null || relationList.size() < PAGE_SIZE) {
				setFooter(false);
			} else {
				setFooter(true);
			}
			concernAdapter.setInfoList(relationList);
		} else if (type == LOAD_FANS) {
			if (relationList == null || relationList.size() < PAGE_SIZE) {
				setFooter(false);
			} else {
				setFooter(true);
			}
			fansAdapter.setInfoList(relationList);
		} else if (type == TYPE_DYNAMIC_MORE) {
			if (moreDynamicList == null || moreDynamicList.size() < PAGE_SIZE) {
				setFooter(false);
			} else {
				setFooter(true);
			}

			// Appends the next page to the list already shown. For example, 20 rows plus a page of
			// 20 gives 40 and keeps the footer, while a page of 7 gives 27 and removes it.
			if (moreDynamicList != null) {
				for (int i = 0; i < moreDynamicList.size(); i++) {
					dynamicList.add((SongInfo) moreDynamicList.get(i));
				}
			}
			dynamicAdapter.setInfoList(dynamicList);
			loadingMore = false;
		} else if (type == TYPE_CONCERN_MORE) {
			if (moreRelationList == null || moreRelationList.size() < PAGE_SIZE) {
				setFooter(false);
			} else {
				setFooter(true);
			}

			if (moreRelationList != null) {
				for (int i = 0; i < moreRelationList.size(); i++) {
					relationList.add((UserInfo) moreRelationList.get(i));
				}
			}
			concernAdapter.setInfoList(relationList);
			loadingMore = false;
		} else if (type == TYPE_FANS_MORE) {
			if (moreRelationList == null || moreRelationList.size() < PAGE_SIZE) {
				setFooter(false);
			} else {
				setFooter(true);
			}

			if (moreRelationList != null) {
				for (int i = 0; i < moreRelationList.size(); i++) {
					relationList.add((UserInfo) moreRelationList.get(i));
				}
			}
			fansAdapter.setInfoList(relationList);
			loadingMore = false;
		} else if (type == TYPE_FOLLOW) {
			if (followResult) {
				if (selectedPosition == -1) {
					if (userInfo.relationState != null
							&& !userInfo.relationState.equals("0010")) {
						if (userInfo.relationState.equals("0011")) {
							userInfo.relationState = "0010";
						} else if (userInfo.relationState.equals("0012")) {
							userInfo.relationState = "0013";
						} else if (userInfo.relationState.equals("0013")) {
							userInfo.relationState = "0012";
						}
					} else {
						userInfo.relationState = "0011";
					}
					bindUserInfo();
				} else {
					if (((UserInfo) relationList.get(selectedPosition)).relationState == null
							|| ((UserInfo) relationList.get(selectedPosition)).relationState
									.equals("0010")) {
						((UserInfo) relationList.get(selectedPosition)).relationState = "0011";
					} else if (((UserInfo) relationList.get(selectedPosition)).relationState
							.equals("0011")) {
						((UserInfo) relationList.get(selectedPosition)).relationState = "0010";
					} else if (((UserInfo) relationList.get(selectedPosition)).relationState
							.equals("0012")) {
						((UserInfo) relationList.get(selectedPosition)).relationState = "0013";
					} else if (((UserInfo) relationList.get(selectedPosition)).relationState
							.equals("0013")) {
						((UserInfo) relationList.get(selectedPosition)).relationState = "0012";
					}

					if (currentTab == TAB_CONCERN) {
						concernAdapter.setInfoList(relationList);
					} else if (currentTab == TAB_FANS) {
						fansAdapter.setInfoList(relationList);
					}
				}

				IntentHelper.sendRefresh(4, null);
			} else {
				Toast.makeText(getActivity(), "操作失败!", Toast.LENGTH_SHORT).show();
			}

			// Cleared after every result, so a later header tap targets the profile user again.
			selectedPosition = -1;
		}
	}

	/**
	 * Only fetches and writes fields; view updates wait for onPostExecute with the same code. The
	 * LOAD_ types replace the shown lists, while the more types fill separate fields, so the
	 * visible list stays unchanged until it is appended to.
	 */
	@Override
	public final void doInBackground(int type) {
		if (type == -1) {
			// userInfo is replaced even on failure, so onPostExecute can read its code and
			// message.
			userInfo = UserInfoApi
					.getUserAllInfo(
							PAGE_SIZE,
							userId,
							CurrentUser.currentUser == null ? -1
									: CurrentUser.currentUser.userId);
			// The first dynamic page and both images are fetched in this same task, and only on
			// success.
			if ("0000".equals(userInfo.returnCode)) {
				dynamicList = getDynamicList();
				avatarBitmap = imageDownloader
						.downloadIcon(userInfo.avatarUrl);
				backgroundBitmap = imageDownloader
						.downloadCover(userInfo.userCover);
			}
		} else if (type == LOAD_DYNAMIC) {
			dynamicList = getDynamicList();
			onMediaChanged();
		} else if (type == LOAD_SCENE) {
			sceneList = getSceneList();
			onMediaChanged();
		} else if (type == LOAD_CONCERN) {
			relationList = getConcernList();
		} else if (type == LOAD_FANS) {
			relationList = getFansList();
		} else if (type == TYPE_DYNAMIC_MORE) {
			moreDynamicList = getDynamicList();
		} else if (type == TYPE_CONCERN_MORE) {
			moreRelationList = getConcernList();
		} else if (type == TYPE_FANS_MORE) {
			moreRelationList = getFansList();
		} else if (type == TYPE_FOLLOW) {
			UserInfo user = (selectedPosition == -1 ? userInfo
					: (UserInfo) relationList.get(selectedPosition));
			// null, "0010" and "0012" send a follow, while "0011" and "0013" send an unfollow.
			// This matches the toggle in onPostExecute.
			if (user.relationState == null
					|| user.relationState.equals("0010")
					|| user.relationState.equals("0012")) {
				// Needs a logged-in CurrentUser, for both its id and its token.
				followResult = UserActionApi.attention(
						CurrentUser.currentUser.userId, user.userId,
						CurrentUser.currentUser.token);
			} else if (user.relationState.equals("0011")
					|| user.relationState.equals("0013")) {
				followResult = UserActionApi.unAttention(
						CurrentUser.currentUser.userId, user.userId,
						CurrentUser.currentUser.token);
			}
		}
	}

	/**
	 * Requires a logged-in user; otherwise only the login dialog opens. position is an index into
	 * relationList. It is stored before the task starts so doInBackground targets that row.
	 */
	public final void followUser(int position) {
		if (CurrentUser.currentUser == null) {
			LoginDialogActivity.launch(0);
		} else {
			selectedPosition = position;
			startTask(TYPE_FOLLOW, true, "正在关注");
		}
	}

	/**
	 * The header follow buttons start TYPE_FOLLOW without setting selectedPosition. It is still
	 * -1, so the action applies to the profile user.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.userheaderitem_image_concern:
		case R.id.userheaderitem_image_concernmutual:
			// 关注用户
			startTask(TYPE_FOLLOW, true, "正在操作");
			break;
		case R.id.userheaderitem_image_message:
			// 写消息
			FragmentLetter.open(getActivity(), 0, userInfo.nickname);
			break;
		case R.id.userheaderitem_relative_dynamic:
			// 切换到动态
			switchTab(TAB_DYNAMIC);
			break;
		case R.id.userheaderitem_linear_scene:
			// 切换到场景
			switchTab(TAB_SCENE);
			break;
		case R.id.userheaderitem_linear_concern:
			// 切换到关注
			switchTab(TAB_CONCERN);
			break;
		case R.id.userheaderitem_linear_fans:
			// 切换到粉丝
			switchTab(TAB_FANS);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView view, View item, int position, long id) {
		// Position 0 is the header view, so row data lives at position - 1. For example, position
		// 3 reads index 2. The footer row holds no data.
		if (position != 0 && item != footerView) {
			switch (currentTab) {
			case TAB_DYNAMIC:
				// Passes the whole dynamic list to the player along with the tapped row's index.
				PlaybackController.setPlaylist(1,
						dynamicList, position - 1);
				IntentHelper.openDetail(getActivity(), 5, null);
				break;
			case TAB_SCENE:
				FragmentScenePrivate.openPrivateScene(getActivity(), userInfo,
						((Product) sceneList.get(position - 1)).sceneType,
						((Product) sceneList.get(position - 1)).id,
						((Product) sceneList.get(position - 1)).title);
				break;
			case TAB_CONCERN:
				open(getActivity(),
						((UserInfo) relationList.get(position - 1)).userId,
						((UserInfo) relationList.get(position - 1)).nickname,
						((UserInfo) relationList.get(position - 1)).avatarUrl);
				break;
			case TAB_FANS:
				open(getActivity(),
						((UserInfo) relationList.get(position - 1)).userId,
						((UserInfo) relationList.get(position - 1)).nickname,
						((UserInfo) relationList.get(position - 1)).avatarUrl);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * For example, a first visible item of 10 with 5 visible rows stores 14.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = (firstVisibleItem + visibleItemCount - 1);
	}

	/**
	 * Load-more starts only when scrolling stops with the footer as the last visible item. The
	 * header is at 0, the rows at 1 through count, and the footer at count plus one, so 20 rows
	 * put the footer at 21. hasMore and loadingMore allow one request at a time and none after the
	 * last page.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (currentTab == TAB_DYNAMIC) {
				if (lastVisibleItem == dynamicAdapter.getCount() + 1) {
					if (hasMore && !loadingMore) {
						loadingMore = true;
						footerText.setText("加载中...");
						footerLoading.setVisibility(View.VISIBLE);
						startTask(TYPE_DYNAMIC_MORE, false, null);
					}
				}
			} else if (currentTab == TAB_CONCERN) {
				if (lastVisibleItem == concernAdapter.getCount() + 1) {
					if (hasMore && !loadingMore) {
						loadingMore = true;
						footerText.setText("加载中...");
						footerLoading.setVisibility(View.VISIBLE);
						startTask(TYPE_CONCERN_MORE, false, null);
					}
				}
			} else if (currentTab == TAB_FANS) {
				if (lastVisibleItem == fansAdapter.getCount() + 1) {
					if (hasMore && !loadingMore) {
						loadingMore = true;
						footerText.setText("加载中...");
						footerLoading.setVisibility(View.VISIBLE);
						startTask(TYPE_FANS_MORE, false, null);
					}
				}
			}
		}
	}
}
