/*
 * Log viewer that reads every child of the database's "log" node once. It turns each child into a
 * LogInfo with an empty string or 0 for each missing field. The list is reversed before it goes to
 * the adapter. The loading flag blocks refresh taps while a read is pending.
 */
package com.seldaro.brainblockbattle.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.log.LogAdapter;
import app.model.LogInfo;
import app.puzzle.store.BaseActivity;

import com.seldaro.brainblockbattle.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class LogActivity extends BaseActivity {
  public final LogAdapter logAdapter = new LogAdapter();
  public final ArrayList<LogInfo> logInfos = new ArrayList<>();
  public boolean loading;

  public final void loadLogs() {
    this.loading = true;
    Query logRef = database.child("log");
    logRef.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        Iterable<DataSnapshot> children = snapshot.getChildren();

        // Cleared inside the callback, so each refresh replaces the entries instead of appending
        // them.
        logInfos.clear();

        for (DataSnapshot logInfo : children) {
          Long timestamp = logInfo.child("timestamp").getValue(Long.class);
          if (timestamp == null) {
            timestamp = 0L;
          }

          String uid = logInfo.child("uid").getValue(String.class);
          if (uid == null) {
            uid = "";
          }

          String nickname = logInfo.child("nickname").getValue(String.class);
          if (nickname == null) {
            nickname = "";
          }

          Long code = logInfo.child("code").getValue(Long.class);
          if (code == null) {
            code = 0L;
          }

          String param1 = logInfo.child("param1").getValue(String.class);
          if (param1 == null) {
            param1 = "";
          }

          logInfos.add(new LogInfo(timestamp, uid, nickname, code, param1));
        }

        // Reverses the snapshot's order, so the last child read is shown first.
        Collections.reverse(logInfos);
        logAdapter.setLogInfoList(logInfos);
        logAdapter.notifyDataSetChanged();
        loading = false;
      }

      @Override
      public void onCancelled(DatabaseError error) {
        // On failure the shown entries stay, and only the flag is reset.
        loading = false;
      }
    });
  }
  public HashMap viewCache;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_log);
    RecyclerView rv_log = (RecyclerView)this.findCachedView(R.id.rv_log);
    rv_log.setAdapter(logAdapter);
    this.loadLogs();
    ((ImageView)this.findCachedView(R.id.btn_refresh)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // loadLogs sets loading to true until a callback clears it, so taps during a pending read
        // are dropped.
        if (!loading) {
          loadLogs();
        }

      }
    });
  }

  /**
   * Stores each id's view after the first lookup. A null result is looked up again on later calls.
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
