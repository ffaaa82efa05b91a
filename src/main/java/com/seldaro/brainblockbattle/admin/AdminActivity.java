/*
 * Admin screen that lists every user under the database's "users" node in a RecyclerView. onCreate
 * attaches the adapter, starts the first load and gives each header and button an
 * ActionClickListener. That listener reads and writes this class's public list, flags, loading
 * state and adapter directly. loadUsers does a single read, rebuilds userInfoList with a default
 * for each missing field, and points the adapter at that same list, so in-place sorts show without
 * reassigning it.
 */
package com.seldaro.brainblockbattle.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.log.UserInfoAdapter;
import app.model.UserInfo;
import app.puzzle.store.BaseActivity;

import com.seldaro.brainblockbattle.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class AdminActivity extends BaseActivity {
  public final UserInfoAdapter userAdapter = new UserInfoAdapter();
  /**
   * Cleared and refilled on each load and sorted in place by ActionClickListener. The adapter
   * holds a reference to this same list.
   */
  public final ArrayList<UserInfo> userInfoList = new ArrayList<>();
  /**
   * True from the start of loadUsers until either callback runs. The refresh click checks it to
   * avoid overlapping reads.
   */
  public boolean loading;

  /**
   * Six per-column toggles, all false at start. Reloads never reset them, so the next header click
   * continues from the old state.
   */
  public boolean nicknameReversed;
  public boolean puzzleStageReversed;
  public boolean battleStageReversed;
  public boolean appVersionReversed;
  public boolean userTypeReversed;
  public boolean onlineReversed;

  public final void loadUsers() {
    loading = true;
    Query usersRef = database.child("users");
    usersRef.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        Iterable<DataSnapshot> children = snapshot.getChildren();
        // Clearing inside the callback replaces the rows instead of appending them. New rows
        // arrive in snapshot order, not the last sort order.
        userInfoList.clear();

        for (DataSnapshot userData : children) {
          String profileImageUri = userData.child("profile_image_uri").getValue(String.class);
          if (profileImageUri == null) {
            profileImageUri = "";
          }

          String nickname = userData.child("nickname").getValue(String.class);
          if (nickname == null) {
            nickname = "";
          }

          Long stageMax = userData.child("puzzle_stage_clear_info").child("stage_max").getValue(Long.class);
          if (stageMax == null) {
            stageMax = 0L;
          }

          DataSnapshot battleStageSnapshot = userData.child("battle_stage_info");
          // Read with getChildrenCount() directly and with no null default, unlike the other fields.
          long battleStageCount = battleStageSnapshot.getChildrenCount();

          Long appVersionCode = userData.child("app_version_code").getValue(Long.class);
          if (appVersionCode == null) {
            // Missing fields get defaults here and below: app version code 5, user type 1, an
            // empty string for text, 0 for the stage and false for the connection.
            appVersionCode = 5L;
          }

          Long userTypeValue = userData.child("user_type").getValue(Long.class);
          int userType = userTypeValue != null ? userTypeValue.intValue() : 1;

          Boolean connectionStatus = userData.child("connection_status").getValue(Boolean.class);
          if (connectionStatus == null) {
            connectionStatus = false;
          }

          userInfoList.add(new UserInfo(profileImageUri, nickname, stageMax, battleStageCount, appVersionCode, userType, connectionStatus));
        }

        userAdapter.users = userInfoList;
        userAdapter.notifyDataSetChanged();
        // Cleared only after the adapter has the new rows, so a refresh cannot start while the
        // list is being rebuilt.
        loading = false;
      }

      @Override
      public void onCancelled(DatabaseError error) {
        // On failure the previous rows stay, and only the flag is reset so refresh works again.
        loading = false;
      }
    });
  }
  public HashMap viewCache;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_admin);
    RecyclerView rv_user_info = (RecyclerView)this.findCachedView(R.id.rv_user_info);
    rv_user_info.setAdapter(userAdapter);
    // Runs before the buttons are wired, so the first read is already pending when the refresh
    // button becomes active.
    this.loadUsers();
    ((TextView)this.findCachedView(R.id.btn_show_log)).setOnClickListener(new ActionClickListener(0, AdminActivity.this));
    ((ImageView)this.findCachedView(R.id.btn_refresh)).setOnClickListener(new ActionClickListener(1, AdminActivity.this));
    ((TextView)this.findCachedView(R.id.tv_nickname)).setOnClickListener(new ActionClickListener(2, AdminActivity.this));
    ((TextView)this.findCachedView(R.id.tv_puzzle_stage)).setOnClickListener(new ActionClickListener(3, AdminActivity.this));
    ((TextView)this.findCachedView(R.id.tv_battle_stage)).setOnClickListener(new ActionClickListener(4, AdminActivity.this));
    ((TextView)this.findCachedView(R.id.tv_app_version_code)).setOnClickListener(new ActionClickListener(5, AdminActivity.this));
    ((TextView)this.findCachedView(R.id.tv_user_type)).setOnClickListener(new ActionClickListener(6, this));
    ((TextView)this.findCachedView(R.id.tv_online)).setOnClickListener(new ActionClickListener(7, AdminActivity.this));
    ((TextView)this.findCachedView(R.id.btn_ranking_fix)).setOnClickListener(RankingFixClickListener.INSTANCE);
  }

  /**
   * The map is created on first use and keeps each id's view after the first lookup. A null result
   * is stored, but get then returns null again, so that id is looked up anew each time.
   */
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view;
    if ((view = (View)this.viewCache.get(id)) == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }
}
