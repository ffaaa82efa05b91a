/*
 * Handles clicks for the admin screen's buttons. The index given at construction picks the action,
 * and the target is cast to AdminActivity in every case. Index 0 starts LogActivity, and 1 asks
 * for a reload unless one is already running. Indexes 2 to 7 sort the activity's shared
 * userInfoList in place with a column comparator, flip that column's flag, and tell the adapter to
 * redraw.
 */
package com.seldaro.brainblockbattle.admin;

import android.content.Intent;
import android.view.View;

import app.model.UserInfo;

import kotlin.collections.CollectionsKt;

import unnamed.AppVersionCodeComparator;
import unnamed.BattleStageComparator;
import unnamed.NicknameComparator;
import unnamed.OnlineComparator;
import unnamed.PuzzleStageComparator;
import unnamed.UserTypeComparator;

// index 0 opens the log, 1 reloads the users, 2 to 7 toggle the sort order of a column
public final class ActionClickListener implements View.OnClickListener {
  /**
   * Typed as Object but cast to AdminActivity in every case, so any other target throws
   * ClassCastException on the first click.
   */
  public final Object target;
  /**
   * Fixed for the listener's life. Values outside 0 to 7 reach the default branch only when
   * clicked.
   */
  public final int index;

  public ActionClickListener(int index, Object target) {
    this.index = index;
    this.target = target;
  }

  @Override
  public final void onClick(View it) {
    switch (this.index) {
      case 0:
        Intent intent = new Intent((AdminActivity) this.target, LogActivity.class);
        ((AdminActivity) this.target).startActivity(intent);
        break;

      case 1:
        // loadUsers sets loading to true and clears it in either Firebase callback, so taps during
        // a pending read are dropped instead of starting a second read.
        if (!((AdminActivity) this.target).loading) {
          ((AdminActivity) this.target).loadUsers();
        }
        break;

      // Cases 2 to 7 share one pattern. Take a column whose flag starts false: the first click
      // sorts with a comparator built with 1 and sets the flag true, and the second sorts with 0
      // and sets it false. Each column keeps its own flag, so switching columns resumes that
      // column's alternation.
      case 2:
        if (!((AdminActivity) this.target).nicknameReversed) {
          // A list of zero or one user skips the sort, but the flag below still flips and the
          // adapter is still notified.
          if (((AdminActivity) this.target).userInfoList.size() > 1) {
            CollectionsKt.sortWith(((AdminActivity) this.target).userInfoList, new NicknameComparator<UserInfo>(1));
          }
        } else {
          if (((AdminActivity) this.target).userInfoList.size() > 1) {
            CollectionsKt.sortWith(((AdminActivity) this.target).userInfoList, new NicknameComparator(0));
          }
        }

        ((AdminActivity) this.target).nicknameReversed = !((AdminActivity) this.target).nicknameReversed;
        ((AdminActivity) this.target).userAdapter.notifyDataSetChanged();
        break;

      case 3:
        if (!((AdminActivity) this.target).puzzleStageReversed) {
          if (((AdminActivity) this.target).userInfoList.size() > 1) {
            CollectionsKt.sortWith(((AdminActivity) this.target).userInfoList, new PuzzleStageComparator<UserInfo>(1));
          }
        } else {
          if (((AdminActivity) this.target).userInfoList.size() > 1) {
            CollectionsKt.sortWith(((AdminActivity) this.target).userInfoList, new PuzzleStageComparator<UserInfo>(0));
          }
        }

        ((AdminActivity) this.target).puzzleStageReversed = !((AdminActivity) this.target).puzzleStageReversed;
        ((AdminActivity) this.target).userAdapter.notifyDataSetChanged();
        break;

      case 4:
        if (!((AdminActivity) this.target).battleStageReversed) {
          if (((AdminActivity) this.target).userInfoList.size() > 1) {
            CollectionsKt.sortWith(((AdminActivity) this.target).userInfoList, new BattleStageComparator<UserInfo>(1));
          }
        } else {
          if (((AdminActivity) this.target).userInfoList.size() > 1) {
            CollectionsKt.sortWith(((AdminActivity) this.target).userInfoList, new BattleStageComparator<UserInfo>(0));
          }
        }

        ((AdminActivity) this.target).battleStageReversed = !((AdminActivity) this.target).battleStageReversed;
        ((AdminActivity) this.target).userAdapter.notifyDataSetChanged();
        break;

      case 5:
        if (!((AdminActivity) this.target).appVersionReversed) {
          if (((AdminActivity) this.target).userInfoList.size() > 1) {
            CollectionsKt.sortWith(((AdminActivity) this.target).userInfoList, new AppVersionCodeComparator<UserInfo>(1));
          }
        } else {
          if (((AdminActivity) this.target).userInfoList.size() > 1) {
            CollectionsKt.sortWith(((AdminActivity) this.target).userInfoList, new AppVersionCodeComparator<UserInfo>(0));
          }
        }

        ((AdminActivity) this.target).appVersionReversed = !((AdminActivity) this.target).appVersionReversed;
        ((AdminActivity) this.target).userAdapter.notifyDataSetChanged();
        break;

      case 6:
        if (!((AdminActivity) this.target).userTypeReversed) {
          if (((AdminActivity) this.target).userInfoList.size() > 1) {
            CollectionsKt.sortWith(((AdminActivity) this.target).userInfoList, new UserTypeComparator<UserInfo>(1));
          }
        } else {
          if (((AdminActivity) this.target).userInfoList.size() > 1) {
            CollectionsKt.sortWith(((AdminActivity) this.target).userInfoList, new UserTypeComparator<UserInfo>(0));
          }
        }

        ((AdminActivity) this.target).userTypeReversed = !((AdminActivity) this.target).userTypeReversed;
        ((AdminActivity) this.target).userAdapter.notifyDataSetChanged();
        break;

      case 7:
        if (!((AdminActivity) this.target).onlineReversed) {
          if (((AdminActivity) this.target).userInfoList.size() > 1) {
            CollectionsKt.sortWith(((AdminActivity) this.target).userInfoList, new OnlineComparator<UserInfo>(1));
          }
        } else {
          if (((AdminActivity) this.target).userInfoList.size() > 1) {
            CollectionsKt.sortWith(((AdminActivity) this.target).userInfoList, new OnlineComparator<UserInfo>(0));
          }
        }

        ((AdminActivity) this.target).onlineReversed = !((AdminActivity) this.target).onlineReversed;
        ((AdminActivity) this.target).userAdapter.notifyDataSetChanged();
        break;
      default:
        // Throwing null raises a NullPointerException at click time for an index with no case.
        throw null;
    }
  }
}
