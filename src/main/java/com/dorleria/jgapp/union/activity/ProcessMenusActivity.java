/*
 * Shows two linked views of the union menus: a four-column grid of the user's own menus, loaded
 * from and saved as JSON under "union_my_menus", and a nested list of all menus for the selected
 * app code, read from the stored "union_permissions". The radio group sets curAppCode, and every
 * tab change rebuilds the list through init(). The right button switches between browse mode and
 * edit mode. In edit mode, menus can be added from the list, removed from the grid or dragged to a
 * new place in it, and pressing the button again saves the grid order and rebuilds the list.
 * allMenusViewHolders links menu ids to bound list rows, so removing a grid item can re-enable
 * that menu's add button. isEdited makes both back paths return RESULT_OK once a save has
 * happened.
 */
package com.dorleria.jgapp.union.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.ui.activity.ActionRecordActivity;
import com.dorleria.jgapp.ui.activity.BaseActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.widget.nest.NestFullGridView;
import com.dorleria.jgapp.ui.widget.nest.NestFullListView;
import com.dorleria.jgapp.ui.widget.nest.NestFullViewAdapter;
import com.dorleria.jgapp.ui.widget.nest.NestFullViewHolder;
import com.dorleria.jgapp.union.UnionMenuConfig;
import com.dorleria.jgapp.union.adapter.MyMenusAdapter;
import com.dorleria.jgapp.union.entity.UnionMenu;
import com.dorleria.jgapp.union.entity.UnionPermission;
import com.dorleria.jgapp.union.widget.UnionMenuDialog;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.VibratorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 所有应用和设置
 */
public class ProcessMenusActivity extends BaseActivity {

	/**
	 * App code of the checked tab ("MANAGE", "PROJECT" or "HR"). It stays null until a tab is
	 * checked, and getAllMenus then returns null.
	 */
	private String curAppCode;
	private NestFullListView allMenusListView;
	private TextView rightBtn, emptyTv, editModeTv;
	private MyMenusAdapter myMenusAdapter;

	/**
	 * Filled only while edit-mode rows bind, with both second- and third-level menu ids as keys. A
	 * later bind with the same id replaces the earlier holder.
	 */
	private final HashMap<String, NestFullViewHolder> allMenusViewHolders = new HashMap<>();

	/**
	 * isEditMode controls dragging, clicks, removal and add buttons. isEdited becomes true on the
	 * first save and is never reset.
	 */
	private boolean isEditMode = false, isEdited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.union_activity_progress_menus);
		// The extras may be absent, so edit mode defaults to off.
		Bundle bundle = getIntent().getExtras();
		boolean startEditMode = false;
		if (bundle != null) {
			startEditMode = bundle.getBoolean("is_edit_mode", false);
		}

		TextView title = findViewById(R.id.tv_title);
		title.setText("全部应用");
		findViewById(R.id.btn_back).setOnClickListener(v -> {
			// Tells the caller that the saved menus changed only if at least one save happened
			// here.
			if (isEdited) {
				setResult(RESULT_OK);
			}
			finish();
		});

		//右边
		rightBtn = findViewById(R.id.btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("设置");
		rightBtn.setOnClickListener(v -> {
			if (isEditMode) {
				//完成
				String json = JsonUtils.toJson(myMenusAdapter.getAll());
				AppUtils.putString_multi(this, "union_my_menus", json);
				toggleEditMode(false);
				// The list must be rebuilt because browse and edit mode use different row layouts
				// and adapters.
				init();
				isEdited = true;
			} else {
				//设置
				toggleEditMode(true);
				init();
			}
		});

		emptyTv = findViewById(R.id.tv_empty);
		int width = ScreenUtils.getScreenWidth();
		ViewGroup.LayoutParams layoutParams = emptyTv.getLayoutParams();
		// Makes the empty placeholder one grid cell tall: 90% of the screen width split over four
		// columns. For example, 1080 px gives 1080 * 0.9 / 4 = 243.
		layoutParams.height = (int) (((width * 0.9) / 4));
		emptyTv.setLayoutParams(layoutParams);

		//我的应用列表
		RecyclerView gridView = findViewById(R.id.grid_view_custom_actions);
		gridView.setHasFixedSize(true);
		gridView.setLayoutManager(new GridLayoutManager(this, 4));

		myMenusAdapter = new MyMenusAdapter(getMyMenus());
		gridView.setAdapter(myMenusAdapter);

		// Items can be dragged in all four directions but never swiped, and long-press drag only
		// starts in edit mode.
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				int fromPosition = viewHolder.getAdapterPosition();
				int toPosition = target.getAdapterPosition();

				// Adjacent swaps move the dragged item to the target while the items between shift
				// by one. For example, [A,B,C,D] from 0 to 2 gives [B,A,C,D] and then [B,C,A,D].
				if (fromPosition < toPosition) {
					for (int i = fromPosition; i < toPosition; i++) {
						Collections.swap(myMenusAdapter.getAll(), i, i + 1);
					}
				} else {
					for (int i = fromPosition; i > toPosition; i--) {
						Collections.swap(myMenusAdapter.getAll(), i, i - 1);
					}
				}
				// The holders still report their old positions here because the adapter has not
				// been notified yet. These equal fromPosition and toPosition.
				myMenusAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

			}

			@Override
			public boolean isLongPressDragEnabled() {
				return isEditMode;
			}

			@Override
			public boolean isItemViewSwipeEnabled() {
				return false;
			}
		});
		itemTouchHelper.attachToRecyclerView(gridView);

		myMenusAdapter.setOnItemClickListener(new MyMenusAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				// A tap opens the menu only in browse mode.
				if (isEditMode) {
					return;
				}
				goToActionRecord(myMenusAdapter.get(position));
			}

			@Override
			public void onItemLongClick(View itemView, int position) {
				if (!isEditMode) {
					return;
				}
				VibratorUtils.Vibrate(ProcessMenusActivity.this, 70);
			}

			@Override
			public void onItemRemove(int position) {
				if (!isEditMode) {
					return;
				}
				// Before removal, the matching list row is switched back so the menu can be added
				// again. Only rows bound in edit mode are in the map.
				String id = myMenusAdapter.get(position).getId();
				if (allMenusViewHolders.containsKey(id)) {
					allMenusViewHolders.get(id).getItemView().setEnabled(true);
					allMenusViewHolders.get(id).getView(R.id.btn_add).setVisibility(View.VISIBLE);
					allMenusViewHolders.get(id).getView(R.id.btn_add).setEnabled(true);
				}
				myMenusAdapter.remove(position);
				// The placeholder shows again if this removal empties the grid.
				myMenusAdapter.notifyDataSetChanged();
				checkMyMenus();
			}
		});

		//权限
		String appCodes = AppUtils.getString(this, "union_app_codes", "");

		RadioGroup radioGroup = findViewById(R.id.radio_group_tab);
		RadioButton manageBtn, projectBtn, hrBtn;
		manageBtn = findViewById(R.id.radio_btn_manage);
		// contains() matches substrings of the stored code string, so each tab is shown only when
		// its code text appears there.
		manageBtn.setVisibility(appCodes.contains("MANAGE") ? View.VISIBLE : View.GONE);
		projectBtn = findViewById(R.id.radio_btn_project);
		projectBtn.setVisibility(appCodes.contains("PROJECT") ? View.VISIBLE : View.GONE);
		hrBtn = findViewById(R.id.radio_btn_hr);
		hrBtn.setVisibility(appCodes.contains("HR") ? View.VISIBLE : View.GONE);

		// A checked id outside these three leaves curAppCode unchanged, but the list is still
		// rebuilt.
		radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
			if (checkedId == R.id.radio_btn_manage) {
				curAppCode = "MANAGE";
			} else if (checkedId == R.id.radio_btn_project) {
				curAppCode = "PROJECT";
			} else if (checkedId == R.id.radio_btn_hr) {
				curAppCode = "HR";
			}
			init();
		});

		allMenusListView = (NestFullListView) findViewById(R.id.list_view_all_actions);
		editModeTv = findViewById(R.id.tv_edit_mode_tip);

		// This must run before a tab is checked. Checking fires the listener, whose init() reads
		// isEditMode, and this call needs rightBtn and myMenusAdapter already set.
		toggleEditMode(startEditMode);

		// Picks the first available tab in the order MANAGE, PROJECT, HR. If none is present,
		// nothing is checked and init() is never called from here.
		if (appCodes.contains("MANAGE")) {
			radioGroup.check(R.id.radio_btn_manage);
		} else if (appCodes.contains("PROJECT")) {
			radioGroup.check(R.id.radio_btn_project);
		} else if (appCodes.contains("HR")) {
			radioGroup.check(R.id.radio_btn_hr);
		}
	}

	/**
	 * Replaces the whole list adapter for curAppCode, then refreshes the placeholder. Edit mode
	 * builds three levels: a group title, a checkbox row per second-level menu, and a two-column
	 * grid of its children. Browse mode builds a group title over a two-column grid of
	 * second-level menus.
	 */
	private void init() {
		NestFullViewAdapter<UnionMenu> allMenusListAdapter;
		//初始化
		if (isEditMode) {
			editModeTv.setVisibility(View.VISIBLE);
			allMenusListView.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
			allMenusListAdapter = new NestFullViewAdapter<UnionMenu>(R.layout.union_list_item_all_menus_edit_primary,
					getAllMenus(curAppCode)) {
				@Override
				public void onBind(int pos, UnionMenu item, NestFullViewHolder holder) {
					holder.setText(R.id.tv_union_menu, item.getName());
					NestFullListView secondMenusView = holder.getView(R.id.list_view_all_menus_primary);
					NestFullViewAdapter<UnionMenu> secondMenusAdapter = new NestFullViewAdapter<UnionMenu>(R.layout.union_list_item_all_menus_edit_second,
							item.getChildren()) {
						@Override
						public void onBind(int pos, UnionMenu second, NestFullViewHolder holder) {
							AppCompatCheckBox checkBox = holder.getView(R.id.tv_union_menu);
							checkBox.setText(second.getName());
							// The expand selector is the checkbox's right drawable, and checking
							// the box shows or hides the child grid.
							checkBox.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(UnionMenuConfig.getMenuIcon(second.getCode())),
									null, getResources().getDrawable(R.drawable.selector_menu_expand), null);

							if (second.getChildren() != null && second.getChildren().size() > 0) {
								final NestFullGridView gridView = holder.getView(R.id.grid_view_all_menus_second);
								NestFullViewAdapter<UnionMenu> gridViewListAdapter = new NestFullViewAdapter<UnionMenu>(R.layout.union_grid_item_all_menus_edit,
										second.getChildren()) {
									@Override
									public void onBind(int pos, UnionMenu menu, NestFullViewHolder holder) {
										holder.setText(R.id.tv_union_menu, menu.getName());
										holder.setImageResource(R.id.iv_union_menu, UnionMenuConfig.getMenuIcon(menu.getCode()));
										View btn = holder.getView(R.id.btn_add);
										// A menu already in the grid gets a hidden add button and
										// a disabled row, so it cannot be added twice.
										if (myMenusAdapter.contains(menu)) {
											btn.setVisibility(View.INVISIBLE);
											holder.getItemView().setEnabled(false);
										} else {
											btn.setVisibility(View.VISIBLE);
											holder.getItemView().setEnabled(true);
										}

										holder.getItemView().setOnClickListener(v -> {
											holder.getView(R.id.btn_add).setVisibility(View.INVISIBLE);
											v.setEnabled(false);
											// The source records the current tab so
											// goToActionRecord later picks the right target screen
											// for the menu from the grid.
											menu.setSource(curAppCode);
											myMenusAdapter.add(menu);
											myMenusAdapter.notifyDataSetChanged();
											checkMyMenus();
										});

										allMenusViewHolders.put(menu.getId(), holder);
									}
								};
								checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
									if (isChecked) {
										gridView.setVisibility(View.VISIBLE);
									} else {
										gridView.setVisibility(View.GONE);
									}
								});
								gridView.setAdapter(gridViewListAdapter, 2);
							} else {
								// A second-level menu with no children cannot expand, so its
								// checkbox is disabled and the arrow is dropped.
								checkBox.setEnabled(false);
								checkBox.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(UnionMenuConfig.getMenuIcon(second.getCode())),
										null, null, null);
							}

							View btn = holder.getView(R.id.btn_add);
							if (myMenusAdapter.contains(second)) {
								btn.setVisibility(View.INVISIBLE);
								btn.setEnabled(false);
							} else {
								btn.setVisibility(View.VISIBLE);
								btn.setEnabled(true);
							}

							holder.getView(R.id.btn_add).setOnClickListener(v -> {
								v.setVisibility(View.INVISIBLE);
								v.setEnabled(false);
								second.setSource(curAppCode);
								myMenusAdapter.add(second);
								myMenusAdapter.notifyDataSetChanged();
								checkMyMenus();
							});

							allMenusViewHolders.put(second.getId(), holder);
						}
					};
					secondMenusView.setAdapter(secondMenusAdapter);
				}
			};
		} else {
			editModeTv.setVisibility(View.GONE);
			allMenusListView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			allMenusListAdapter = new NestFullViewAdapter<UnionMenu>(R.layout.union_list_item_all_menus, getAllMenus(curAppCode)) {
				@Override
				public void onBind(int pos, UnionMenu item, NestFullViewHolder holder) {
					holder.setText(R.id.tv_union_menu, item.getName());
					NestFullGridView nestFullGridView = holder.getView(R.id.grid_view_menus);
					NestFullViewAdapter<UnionMenu> gridViewListAdapter = new NestFullViewAdapter<UnionMenu>(R.layout.union_grid_item_all_menus,
							item.getChildren()) {
						@Override
						public void onBind(int pos, UnionMenu menu, NestFullViewHolder holder) {
							holder.setText(R.id.tv_union_menu, menu.getName());
							holder.setImageResource(R.id.iv_union_menu, UnionMenuConfig.getMenuIcon(menu.getCode()));
							// The marker tells the user that this menu opens a child dialog
							// instead of a page.
							View iv = holder.getView(R.id.iv_has_children);
							if (menu.getChildren() != null && menu.getChildren().size() > 0) {
								iv.setVisibility(View.VISIBLE);
							} else {
								iv.setVisibility(View.GONE);
							}

							holder.getItemView().setOnClickListener(v -> {
								menu.setSource(curAppCode);
								goToActionRecord(menu);
							});
						}
					};
					nestFullGridView.setAdapter(gridViewListAdapter, 2);
				}
			};
		}

		allMenusListView.setAdapter(allMenusListAdapter);

		checkMyMenus();
	}

	/**
	 * Recursive. A menu with children opens a dialog, and the chosen child takes the parent's
	 * source and comes back here, so any depth ends at a leaf. For leaves, MANAGE menus open
	 * ActionRecordActivity with id and title. Every other source opens WebViewActivity with the
	 * menu url as path, plus title and source.
	 */
	private void goToActionRecord(UnionMenu menu) {
		if (menu.getChildren() != null && menu.getChildren().size() > 0) {
			UnionMenuDialog unionMenuDialog = new UnionMenuDialog(this, menu, (child) -> {
				child.setSource(menu.getSource());
				goToActionRecord(child);
			});
			unionMenuDialog.show();
		} else {
			Bundle bundle = new Bundle();
			if ("MANAGE".equals(menu.getSource())) {
				bundle.putString("id", menu.getId());
				bundle.putString("title", menu.getName());
				AppUtils.startActivity(this, bundle, ActionRecordActivity.class);
			} else {
				bundle.putString("path", menu.getUrl());
				bundle.putString("title", menu.getName());
				bundle.putString("source", menu.getSource());
				AppUtils.startActivity(this, bundle, WebViewActivity.class);
			}
		}
	}

	private void checkMyMenus() {
		// Shows the placeholder only while the grid has no items.
		emptyTv.setVisibility(myMenusAdapter.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only updates the flag, button text and grid. The callers run init() afterwards to rebuild
	 * the list.
	 */
	private void toggleEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		rightBtn.setText(isEditMode ? "完成" : "设置");
		myMenusAdapter.setEditMode(isEditMode);
		myMenusAdapter.notifyDataSetChanged();
	}

	//获得缓存的我的应用
	private List<UnionMenu> getMyMenus() {
		// An empty stored value or any parse exception gives a new empty list.
		try {
			String json = AppUtils.getString_multi(this, "union_my_menus", "");
			if (!TextUtils.isEmpty(json)) {
				return JsonUtils.parseArray(json, UnionMenu.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ArrayList<>();
	}

	//获取全部应用
	private List<UnionMenu> getAllMenus(String appCode) {
		// A null code, no matching permission or a parse failure all return null, and the list
		// adapter receives that null.
		if (appCode == null) {
			return null;
		}

		try {
			String json = AppUtils.getString(this, "union_permissions", null);
			if (!TextUtils.isEmpty(json)) {
				List<UnionPermission> permissionList = JsonUtils.parseArray(json, UnionPermission.class);
				if (permissionList != null) {
					for (UnionPermission permission : permissionList) {
						// The first permission whose source equals the code wins. Its app field is
						// a separate JSON string parsed into the menu tree.
						if (appCode.equals(permission.getSource())) {
							return JsonUtils.parseArray(permission.getApp(), UnionMenu.class);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onBackPressed() {
		// Same result rule as the title bar's back button.
		if (isEdited) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}
}
