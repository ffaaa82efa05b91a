/*
 * Plays a same-color block-clearing game on 10 x 10 grids stored row by row in lists of 100 cells,
 * choosing moves for a computer side and simulating whole battles between two sides. A move is the
 * index of one cell of a connected group of two or more equal colors. Clearing it removes touching
 * garbage, lets columns fall and refills empty cells at random, and the group's attack power
 * becomes garbage on the other grid. chooseMove ranks the groups that findAllGroups finds through
 * findConnectedGroup, and simulateBattle repeats the cycle, tallying results in this instance's
 * counters.
 */
package app.battle.online;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

// Grids hold 10 x 10 cells: -1 is an empty cell, -2 a garbage block, any other value a color index.
public final class BlockAi {
  /**
   * Number of colors used for refills; calcAttackPower gives non-zero power only for 3, 4 or 5.
   */
  public int colorCount = 5;
  /**
   * Number of single moves, counted across both sides, after which simulateBattle decides by
   * score.
   */
  public int maxTurns = 100;
  public int firstPenalty;
  public int startTurn;
  /**
   * Tallies kept by simulateBattle; a knockout win is counted both in its knockout counter and in
   * the plain win counter.
   */
  public int playerWins = 0;
  public int playerKnockoutWins;
  public int opponentWins = 0;
  public int opponentKnockoutWins;
  public int drawCount = 0;

  public BlockAi(int boardWidth, int boardHeight) {
    new ArrayList<>();
    new ArrayList<>();
  }

  /**
   * Returns the first, and therefore lowest, index of the chosen group, since findAllGroups scans
   * upward; findConnectedGroup on that index rebuilds the same group. Level 1 picks any group, and
   * level 2 picks a largest group once it has attack power. Higher levels run the scoring search
   * with probability level/10 (level 3 needs nextInt(10) to give 0, 1 or 2) and otherwise pick a
   * random largest group. An empty opponent list skips the stuck and endgame checks.
   */
  public final int chooseMove(ArrayList<Integer> gridColorListPlayer, ArrayList<Integer> gridColorListOpponent,
      int turn, int turnLimit, int level) {
    ArrayList<ArrayList<Integer>> allConnectedList = findAllGroups(gridColorListPlayer);
    ArrayList<ArrayList<Integer>> maxConnectedList = findLargestGroups(gridColorListPlayer);
    if (!gridColorListOpponent.isEmpty()) {
      if (hasNoGroups(gridColorListPlayer) || hasNoGroups(gridColorListOpponent)) {
        return 0;
      }
      // The last three turns before turnLimit take the first largest group; with turnLimit 100
      // that starts at turn 97.
      if (turn >= turnLimit - 3) {
        return maxConnectedList.get(0).get(0);
      }
    }
    if (level == 1) {
      return allConnectedList.get(new Random().nextInt(allConnectedList.size())).get(0);
    }
    if (level == 2) {
      if (calcAttackPower(maxConnectedList.get(0).size()) < 1) {
        return allConnectedList.get(new Random().nextInt(allConnectedList.size())).get(0);
      }
      return maxConnectedList.get(new Random().nextInt(maxConnectedList.size())).get(0);
    }
    if (level > new Random().nextInt(10)) {
      int bestSize = 999999;
      float bestScore = 0.0F;
      int bestIndex = 0;
      for (ArrayList<Integer> connectedList : allConnectedList) {
        // Each candidate is cleared on a copy without refilling, so the real grid stays untouched.
        ArrayList<Integer> simulatedGrid = copyGrid(gridColorListPlayer);
        clearAndDropBlocks(simulatedGrid, connectedList);
        // A strong opponent threat: answer with one of the largest groups
        if (!gridColorListOpponent.isEmpty()
            && calcAttackPower(findLargestGroups(gridColorListOpponent).get(0).size()) >= 7
            && calcAttackPower(maxConnectedList.get(0).size()) >= 5) {
          // The test does not depend on the candidate, so when it holds the loop returns on its
          // first pass.
          return maxConnectedList.get(new Random().nextInt(maxConnectedList.size())).get(0);
        }
        // With 5 colors, a group of 4 cells beside 2 garbage blocks scores 1 plus the power left
        // on the settled grid, plus (2 + 4) * 0.1 = 0.6.
        float score = (float) calcAttackPower(connectedList.size()) + totalAttackPower(simulatedGrid);
        if (calcAttackPower(connectedList.size()) > 0) {
          int size = connectedList.size();
          score += (findAdjacentGarbage(gridColorListPlayer, connectedList).size() + size) * 0.1F;
        }
        // A candidate replaces the best when it scores higher, or when it scores the same with
        // fewer cells, so the first group always replaces the initial bestSize.
        if (!(score > bestScore) && (score != bestScore || connectedList.size() >= bestSize)) {
          continue;
        }
        bestSize = connectedList.size();
        bestIndex = connectedList.get(0);
        bestScore = score;
      }
      // A zero best means no candidate attacks now or leaves an attack behind.
      if (bestScore == 0.0F) {
        // No attacking move: prefer the last group touching the most garbage blocks
        ArrayList<ArrayList<Integer>> groups = findAllGroups(gridColorListPlayer);
        ArrayList<ArrayList<Integer>> candidates = new ArrayList<>();
        int maxGarbage = 0;
        for (ArrayList<Integer> item : groups) {
          if (findAdjacentGarbage(gridColorListPlayer, item).size() > maxGarbage) {
            maxGarbage = findAdjacentGarbage(gridColorListPlayer, item).size();
          }
        }
        for (ArrayList<Integer> item : groups) {
          if (findAdjacentGarbage(gridColorListPlayer, item).size() == maxGarbage) {
            candidates.add(item);
          }
        }
        // A grid with no groups leaves this list empty, and the call throws
        // NoSuchElementException.
        if (candidates.isEmpty()) {
          throw new NoSuchElementException("List is empty.");
        }
        bestIndex = candidates.get(candidates.size() - 1).get(0);
      }
      return bestIndex;
    }
    return maxConnectedList.get(new Random().nextInt(maxConnectedList.size())).get(0);
  }

  /**
   * Turns up to count randomly chosen distinct color cells into garbage (-2); empty and garbage
   * cells are never picked. A count above the number of colored cells turns all of them, and zero
   * or a negative count changes nothing.
   */
  public final void addGarbageBlocks(ArrayList<Integer> grid, int count) {
    ArrayList<Integer> filledCells = new ArrayList<>();
    ArrayList<Integer> chosenCells = new ArrayList<>();
    int i = 0;
    int j;
    int k, m;
    while(i < 100) {
       j = i + 1;
       if(grid.get(i) >= 0){
         filledCells.add(i);
       }
       i = j;
    }
    if(!filledCells.isEmpty()) {
       k = Math.min(count, filledCells.size());
       j = 0;
       while(j < k) {
          // Redraws until an unchosen cell appears; the cap k guarantees one is left.
          do {
             m = new Random().nextInt(filledCells.size());
          } while(chosenCells.contains(filledCells.get(m)));
          chosenCells.add(filledCells.get(m));
          j++;
       }
       Iterator<Integer> chosenIterator = chosenCells.iterator();
       while(chosenIterator.hasNext()) {
          k = chosenIterator.next();
          grid.set(k, -2);
       }
    }
  }

  /**
   * Because Integer is immutable, setting cells on the copy never affects the original.
   */
  public final ArrayList<Integer> copyGrid(ArrayList<Integer> grid) {
    ArrayList<Integer> copy = new ArrayList<>();
    Iterator<Integer> gridIterator = grid.iterator();
    while(gridIterator.hasNext()) {
      Integer cell = gridIterator.next();
      copy.add(cell);
    }
    return copy;
  }

  /**
   * Empties each cell of group and any garbage directly left, right, above or below it, then
   * compacts every column downward. The modulo tests keep left and right checks from wrapping into
   * the neighbouring row.
   */
  public final void clearAndDropBlocks(ArrayList<Integer> grid, ArrayList<Integer> group) {
    Iterator<Integer> groupIterator = group.iterator();
    int i;
    while(groupIterator.hasNext()) {
       i = groupIterator.next();
       grid.set(i, -1);
       Integer neighbor;
       if(i % 10 >= 1) {
         neighbor = grid.get(i - 1);
         if(neighbor != null)
         if(neighbor == -2) {
           grid.set(i - 1, -1);
        }
      }
      if(i % 10 < 9){
        neighbor = grid.get(i + 1);
        if(neighbor != null)
        if(neighbor == -2) {
          grid.set(i + 1, -1);
        }
      }
      if(i >= 10) {
        neighbor = grid.get(i - 10);
        if(neighbor != null)
        if(neighbor == -2) {
          grid.set(i - 10, -1);
        }
      }
      if(i < 90) {
        neighbor = grid.get(i + 10);
        if((neighbor != null) && neighbor == -2) {
          grid.set(i + 10, -1);
        }
      }
    }
    // Let the remaining blocks of every column fall to the bottom
    for(i = 0; i < 10; i++) {
      // Non-empty cells of column i are gathered top to bottom, the column is blanked, and they
      // are written back from row 9 upward in the same order; blocks at rows 2 and 5 end at rows 8
      // and 9.
      ArrayList<Integer> column = new ArrayList<>();
      for(int k = 0; k < 10; k++) {
        Integer cell = grid.get(k * 10 + i);
        if(cell == null || cell != -1){
          cell = grid.get(k * 10 + i);
          column.add(cell);
        }
      }
      for(int j = 0; j < 10; j++){
        grid.set(j * 10 + i, -1);
      }
      int n = column.size();
      for(int j = 0; j < n; j++){
        Integer cell = column.get(column.size() - 1 - j);
        grid.set((9 - j) * 10 + i, cell);
      }
    }
  }

  /**
   * Gives each empty cell a random color from 0 to colorCount - 1, and garbage stays in place.
   */
  public final void fillRandomBlocks(ArrayList<Integer> grid) {
    int i = 0;
    while (i < 100) {
      int j = i + 1;
      Integer cell = grid.get(i);
      if (cell != null) {
        if (cell == -1) {
          grid.set(i, Integer.valueOf((new Random()).nextInt(colorCount)));
        }
      }
      i = j;
    }
  }

  /**
   * Cells of each found group are blanked on a private copy, so every group is listed once and the
   * input grid is not modified; singletons are never listed.
   */
  public final ArrayList<ArrayList<Integer>> findAllGroups(ArrayList<Integer> grid) {
    ArrayList<Integer> gridCopy = copyGrid(grid);
    ArrayList<ArrayList<Integer>> groups = new ArrayList<>();
    for(int i = 0; i < 100; i++){
      Integer cell = gridCopy.get(i);
      if(cell == null || cell != -1){
        cell = gridCopy.get(i);
        if(cell == null || cell != -2){
          ArrayList<Integer> group = findConnectedGroup(i, gridCopy);
          if(group.size() >= 2){
            Iterator<Integer> groupIterator = group.iterator();
            while(groupIterator.hasNext()) {
              int j = groupIterator.next();
              gridCopy.set(j, -1);
            }
            groups.add(group);
          }
        }
      }
    }
    return groups;
  }

  /**
   * Collects each distinct garbage cell touching any group cell, so a block shared by two group
   * cells counts once.
   */
  public final ArrayList<Integer> findAdjacentGarbage(ArrayList<Integer> grid,
      ArrayList<Integer> group) {
    ArrayList<Integer> garbage = new ArrayList<>();
    Iterator<Integer> groupIterator = group.iterator();
    while(groupIterator.hasNext()) {
      int i = groupIterator.next();
      Integer neighbor;
      if(i % 10 >= 1){
        neighbor = grid.get(i - 1);
        if(neighbor != null)
        if(neighbor == -2 && !garbage.contains(i - 1)) {
          garbage.add(i - 1);
        }
      }
      if(i % 10 < 9){
        neighbor = grid.get(i + 1);
        if(neighbor != null)
        if(neighbor == -2 && !garbage.contains(i + 1)) {
           garbage.add(i + 1);
        }
      }
      if(i >= 10){
        neighbor = grid.get(i - 10);
        if(neighbor != null)
        if(neighbor == -2 && !garbage.contains(i - 10)) {
          garbage.add(i - 10);
        }
      }
      if(i >= 90) continue;
      neighbor = grid.get(i + 10);
      if(neighbor == null || neighbor != -2 || garbage.contains(i + 10)) continue;
      garbage.add(i + 10);
    }
    return garbage;
  }

  /**
   * Breadth-first flood fill over cells equal to the start value, with index first in the result;
   * an empty or garbage start gives an empty list. Cells join group when queued, so each enters
   * the frontier at most once.
   */
  public final ArrayList<Integer> findConnectedGroup(int index, ArrayList<Integer> grid) {
    ArrayList<Integer> group = new ArrayList<>();
    Integer cell = grid.get(index);
    if(cell == null || cell != -1){
      cell = grid.get(index);
      if(cell == null || cell != -2){
        group.add(index);
        ArrayList<Integer> frontier = CollectionsKt.arrayListOf(new Integer[]{index});
        while(!frontier.isEmpty()) {
          ArrayList<Integer> nextFrontier = new ArrayList<>();
          Iterator<Integer> frontierIterator = frontier.iterator();
          while(frontierIterator.hasNext()) {
            int i = frontierIterator.next();
            boolean sameColor;
            if(i % 10 >= 1){
              sameColor = Intrinsics.areEqual(grid.get(i - 1), grid.get(index));
              if(sameColor && !group.contains(i - 1)) {
        nextFrontier.add(i - 1);
        group.add(i - 1);
              }
            }
            if(i % 10 < 9){
               sameColor = Intrinsics.areEqual(grid.get(i + 1), grid.get(index));
              if(sameColor && !group.contains(i + 1)) {
        nextFrontier.add(i + 1);
        group.add(i + 1);
              }
            }
            if(i >= 10){
              sameColor = Intrinsics.areEqual(grid.get(i - 10), grid.get(index));
              if(sameColor && !group.contains(i - 10)) {
                nextFrontier.add(i - 10);
                group.add(i - 10);
              }
            }
            if(i < 90) {
               sameColor = Intrinsics.areEqual(grid.get(i + 10), grid.get(index));
              if(sameColor && !group.contains(i + 10)) {
                nextFrontier.add(i + 10);
                group.add(i + 10);
              }
            }
          }
          frontier.clear();
          Iterator<Integer> nextIterator = nextFrontier.iterator();
          while(nextIterator.hasNext()) {
            Integer j = nextIterator.next();
            frontier.add(j);
          }
        }
      }
    }
    return group;
  }

  /**
   * With 5 colors power is 2n - 7 (4 cells give 1, 3 give 0), with 4 colors floor(1.5n) - 8 (6
   * cells give 1), and with 3 colors n - 9 (10 cells give 1); it is never negative and is 0 for
   * any other color count.
   */
  public final int calcAttackPower(int groupSize) {
    switch (colorCount) {
      case 5:
        groupSize *= 2;
        return Math.max(groupSize - 7, 0);
      case 4:
        return Math.max((int)(groupSize * 1.5) - 8, 0);
      case 3:
        return Math.max(groupSize - 9, 0);
      default:
        return 0;
    }
  }

  /**
   * All groups sharing the maximum size, in scan order; the list is empty when the grid has no
   * group.
   */
  public final ArrayList<ArrayList<Integer>> findLargestGroups(ArrayList<Integer> grid) {
    ArrayList<ArrayList<Integer>> allGroups = findAllGroups(grid);
    ArrayList<ArrayList<Integer>> largestGroups = new ArrayList<>();
    int i = 0;
    ArrayList<Integer> group;
    Iterator<ArrayList<Integer>> groupIterator = allGroups.iterator();
    while(groupIterator.hasNext()) {
      group = groupIterator.next();
      if(group.size() > i) {
        i = group.size();
      }
    }
    Iterator<ArrayList<Integer>> largestIterator = allGroups.iterator();
    while(largestIterator.hasNext()) {
      group = largestIterator.next();
      if(group.size() == i)
      largestGroups.add(group);
    }
    return largestGroups;
  }

  public final int totalAttackPower(ArrayList<Integer> grid) {
    int total = 0;
    Iterator<ArrayList<Integer>> groupIterator = findAllGroups(grid).iterator();
    while(groupIterator.hasNext()) {
      ArrayList<Integer> group = groupIterator.next();
      int power = calcAttackPower(group.size());
      total += power;
    }
    return total;
  }

  /**
   * Empty and garbage cells give empty groups, so only a real group of two or more makes this
   * false.
   */
  public final boolean hasNoGroups(ArrayList<Integer> grid) {
    for(int i = 0; i < 100; i++) {
      boolean found = false;
      ArrayList<Integer> group = findConnectedGroup(i, grid);
      if(group.size() >= 2){
        found = true;
      }
      if(found){
        return false;
      }
    }
    return true;
  }

  /**
   * Plays one battle to its end on grids that are modified in place, with the sides alternating at
   * their own levels. Each move's attack power becomes garbage on the other grid and is added to
   * the mover's score. turn rises by one per single move until it equals maxTurns.
   */
  public final void simulateBattle(int playerScore, int enemyScore, int turn, int currentSide,
      ArrayList<Integer> playerGrid, ArrayList<Integer> enemyGrid, int playerLevel, int enemyLevel) {
    while(true) {
      int turnLimit = this.maxTurns;
      if (currentSide == 0) {
        int move = chooseMove(playerGrid, enemyGrid, turn, turnLimit, playerLevel);
        // Power is taken before clearing, while the group can still be rebuilt from move.
        int attackPower = calcAttackPower(findConnectedGroup(move, playerGrid).size());
        clearAndDropBlocks(playerGrid, findConnectedGroup(move, playerGrid));
        fillRandomBlocks(playerGrid);
        // Garbage replaces only colored cells, so it can break the other grid's groups and trigger
        // the knockout checks below.
        addGarbageBlocks(enemyGrid, attackPower);
        playerScore = playerScore + attackPower;
        currentSide = 1;
      } else {
        int move = chooseMove(enemyGrid, playerGrid, turn, turnLimit, enemyLevel);
        int attackPower = calcAttackPower(findConnectedGroup(move, enemyGrid).size());
        clearAndDropBlocks(enemyGrid, findConnectedGroup(move, enemyGrid));
        fillRandomBlocks(enemyGrid);
        addGarbageBlocks(playerGrid, attackPower);
        enemyScore = enemyScore + attackPower;
        currentSide = 0;
      }

      // A side whose grid has no group left loses by knockout; both stuck at once is a draw.
      // The counts are taken under this object's lock, since two predictor runs may share it.
      if (!hasNoGroups(playerGrid) && hasNoGroups(enemyGrid)) {
        synchronized (this) {
          playerWins++;
          this.playerKnockoutWins++;
        }
        return;
      }
      if (hasNoGroups(playerGrid) && !hasNoGroups(enemyGrid)) {
        synchronized (this) {
          opponentWins++;
          opponentKnockoutWins++;
        }
        return;
      }
      if (hasNoGroups(playerGrid) && hasNoGroups(enemyGrid)) {
        break;
      }
      if (turn != this.maxTurns) {
        turn++;
        continue;
      }
      // Turn limit reached: the higher score wins
      if (playerScore > enemyScore) {
        synchronized (this) {
          playerWins++;
        }
        return;
      }
      if (playerScore < enemyScore) {
        synchronized (this) {
          opponentWins++;
        }
        return;
      }
      // Equal scores at the limit end here as a draw, and so does a double knockout.
      break;
    }
    synchronized (this) {
      this.drawCount++;
    }
  }
}
