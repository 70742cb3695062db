/*
 * Drives the real maze sketch through its window by posting key events and asking for single
 * frames, then checks the fields and pixels the sketch exposes. Each test gets a fresh paused
 * sketch in start() and stops it in stop(). The helpers chain together: key() posts one event,
 * release() and arrow() send key releases through it, newGame() leaves the start page and the
 * menu, and frames() waits until each requested frame has finished. moveTo() places the player
 * directly in a cell, so a test can reach items without walking the maze.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalTime;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;

/**
 * Runs the real sketch in its window (on the Xvfb display under CI). The sketch is paused with
 * noLoop(), so posted key events are handled at once while no draw() runs, and each redraw() is
 * one frame on the animation thread.
 */
public class TMazeTest {

  TMaze_FINAL s;

  @BeforeEach
  void start() throws InterruptedException {
    s = new TMaze_FINAL();
    // paused before it starts: the redraw runs setup() and then one splash frame, and no other
    // frame runs unless a test asks for it
    s.noLoop();
    s.redraw();
    PApplet.runSketch(new String[] {"TMaze_FINAL"}, s);
    // frameCount reaching 2 means setup() and the splash frame have both run, so no test starts on
    // a half-built sketch.
    while (s.frameCount < 2) {
      Thread.sleep(10);
    }
  }

  @AfterEach
  void stop() {
    // Stops the animation thread and hides the window, so one test's sketch cannot draw while the
    // next test's sketch runs.
    s.getSurface().stopThread();
    s.getSurface().setVisible(false);
  }

  void frames(int n) throws InterruptedException {
    for (int i = 0; i < n; i++) {
      int f = s.frameCount;
      // redraw() only asks for a frame, so the loop polls frameCount until it changes; each pass
      // therefore waits for one whole frame.
      s.redraw();
      while (s.frameCount == f) {
        Thread.sleep(2);
      }
    }
  }

  void key(int action, int key, int keyCode) {
    // The arguments are no native event, time 0, the action, no modifiers, the key char and the
    // keyCode.
    s.postEvent(new KeyEvent(null, 0, action, 0, (char) key, keyCode));
  }

  void release(char key) {
    key(KeyEvent.RELEASE, key, 0);
  }

  void arrow(int keyCode, int times) {
    for (int i = 0; i < times; i++) {
      // Only releases are sent, and in these tests a release is what steps a menu line or a value.
      key(KeyEvent.RELEASE, PApplet.CODED, keyCode);
    }
  }

  // start page, menu with the given keys, SPACE
  void newGame(int... menuKeys) {
    release(' ');
    for (int keyCode : menuKeys) {
      arrow(keyCode, 1);
    }
    release(' ');
  }

  void moveTo(TMaze_FINAL.Cell cell) {
    // TL is the cell's top-left corner, so adding half a cell size puts the player at the cell's
    // center.
    s.player.pos.set(cell.TL.x+s.cellSize/2, cell.TL.y+s.cellSize/2);
  }

  int visited() {
    int n = 0;
    for (TMaze_FINAL.Cell[] rows : s.grid) {
      for (TMaze_FINAL.Cell cell : rows) {
        if (cell.hasBeenVisited) {
          n++;
        }
      }
    }
    return n;
  }

  void assertDefaults() {
    assertEquals(0, s.gameState);
    assertEquals(25, s.gridSize);
    assertEquals(75, s.cellSize);
    assertEquals(2, s.difficulty);
    assertEquals(1, s.vision);
    assertEquals(2, s.treasureAmount);
  }

  @Test
  void startPageCarvesAStepAFrameThenSpaceOpensTheMenu() throws InterruptedException {
    int before = visited();
    frames(3);
    // Carving adds at most one visited cell per frame, so three frames add between one and three.
    assertTrue(visited() > before && visited() <= before+3);
    TMaze_FINAL.Cell c = s.currentCell;
    assertFalse(c.tWall && c.rWall && c.bWall && c.lWall);
    release(' ');
    assertDefaults();
  }

  @Test
  void menuArrowsChangeEachLineWithinItsBounds() {
    release(' ');
    arrow(PApplet.UP, 1);
    assertEquals(0, s.menuLine);
    arrow(PApplet.RIGHT, 1);
    assertEquals(27, s.gridSize);
    // From 27, eleven steps of 2 reach 5, and the twelfth press is held at that lower bound.
    arrow(PApplet.LEFT, 12);
    assertEquals(5, s.gridSize);
    arrow(PApplet.DOWN, 1);
    arrow(PApplet.RIGHT, 2);
    assertEquals(3, s.difficulty);
    arrow(PApplet.DOWN, 1);
    arrow(PApplet.LEFT, 2);
    assertEquals(0, s.vision);
    arrow(PApplet.DOWN, 1);
    arrow(PApplet.LEFT, 3);
    assertEquals(0, s.treasureAmount);
    arrow(PApplet.RIGHT, 1);
    assertEquals(1, s.treasureAmount);
    arrow(PApplet.DOWN, 2);
    assertEquals(4, s.menuLine);
  }

  @Test
  void spaceInTheMenuStartsAConnectedMazeWithItsItems() {
    newGame();
    assertEquals(1, s.gameState);
    assertEquals(25, s.grid.length);
    // Medium opens the four walls of the center cell
    TMaze_FINAL.Cell start = s.startingCell;
    assertFalse(start.tWall || start.rWall || start.bWall || start.lWall);
    assertEquals(2, s.treasures.size());
    assertEquals(2, s.hammers.size());
    assertEquals(0, visited());

    ArrayList<TMaze_FINAL.Cell> reached = new ArrayList<TMaze_FINAL.Cell>();
    reached.add(start);
    // reached grows while it is scanned, which makes this a breadth-first search; a count of 625
    // means every cell can be reached from the start.
    for (int i = 0; i < reached.size(); i++) {
      for (TMaze_FINAL.Cell next : reached.get(i).openNeighbors()) {
        if (!reached.contains(next)) {
          reached.add(next);
        }
      }
    }
    assertEquals(25*25, reached.size());
  }

  @Test
  void easyCarvesTheCenterCorridorsAndVeryHardGivesNoHammer() {
    newGame(PApplet.DOWN, PApplet.RIGHT);
    assertEquals(3, s.hammers.size());
    // grid[i][12] walks along row 12 and grid[12][i] walks down column 12. The loop stops at 24
    // because the last cell's right or bottom wall is the border.
    for (int i = 0; i < 24; i++) {
      assertFalse(s.grid[i][12].rWall || s.grid[12][i].bWall);
    }
    // 'r' returns to the menu with default values, so one DOWN selects difficulty and two LEFTs
    // take it from 2 down to 0.
    release('r');
    arrow(PApplet.DOWN, 1);
    arrow(PApplet.LEFT, 2);
    release(' ');
    assertEquals(0, s.hammers.size());
  }

  @Test
  void arrowsWalkUntilAClosedWallAndReleaseStopsThatAxis() throws InterruptedException {
    newGame();
    key(KeyEvent.PRESS, PApplet.CODED, PApplet.RIGHT);
    frames(1);
    assertEquals(941, s.player.pos.x);
    assertTrue(s.startingCell.hasBeenVisited);

    key(KeyEvent.PRESS, PApplet.CODED, PApplet.UP);
    // Releasing RIGHT while UP is still held clears only the x direction, and y keeps its speed of
    // -3.
    arrow(PApplet.RIGHT, 1);
    assertEquals(0, s.player.dir.x);
    assertEquals(-3, s.player.dir.y);
    arrow(PApplet.UP, 1);
    assertEquals(0, s.player.dir.y);

    // Closing the start cell's right wall and holding RIGHT for 12 frames checks that the player
    // stops short of the wall's edge.
    s.startingCell.rWall = true;
    key(KeyEvent.PRESS, PApplet.CODED, PApplet.RIGHT);
    frames(12);
    assertTrue(s.player.pos.x < s.startingCell.BR.x);
    assertEquals(0, s.player.dir.x);
  }

  @Test
  void takingTheLastTreasureTurnsTheExitGreen() throws InterruptedException {
    newGame();
    while (s.treasures.size() > 0) {
      assertEquals(s.color(255, 0, 0), s.startingCell.c);
      int left = s.treasures.size();
      TMaze_FINAL.Treasure treasure = s.treasures.get(left-1);
      // Integer division of the item's pixel position by cellSize gives the grid indices of its
      // cell.
      moveTo(s.grid[(int) treasure.pos.x/s.cellSize][(int) treasure.pos.y/s.cellSize]);
      frames(1);
      assertTrue(s.treasures.size() < left);
    }
    assertEquals(s.color(0, 255, 0), s.startingCell.c);
  }

  @Test
  void aHammerBreaksTheInnerWallFacedButNotTheBorder() throws InterruptedException {
    newGame();
    TMaze_FINAL.Hammer hammer = s.hammers.get(0);
    moveTo(s.grid[(int) hammer.pos.x/s.cellSize][(int) hammer.pos.y/s.cellSize]);
    frames(1);
    int held = s.hammersHeld;
    assertTrue(held > 0);
    // One cell can hold more than one hammer, so the test checks that the total is kept rather
    // than that exactly one was taken.
    assertEquals(2, held+s.hammers.size());

    TMaze_FINAL.Cell border = s.grid[0][12];
    moveTo(border);
    // One frame of holding LEFT sets the facing direction, and after the release SPACE swings the
    // hammer at the border wall.
    key(KeyEvent.PRESS, PApplet.CODED, PApplet.LEFT);
    frames(1);
    arrow(PApplet.LEFT, 1);
    release(' ');
    assertTrue(border.lWall);
    assertEquals(held, s.hammersHeld);

    TMaze_FINAL.Cell right = s.grid[1][12];
    // Closes the wall on both sides, so the assertion below shows that one swing opens both sides.
    border.rWall = right.lWall = true;
    key(KeyEvent.PRESS, PApplet.CODED, PApplet.RIGHT);
    frames(1);
    arrow(PApplet.RIGHT, 1);
    release(' ');
    assertFalse(border.rWall || right.lWall);
    assertEquals(held-1, s.hammersHeld);
  }

  @Test
  void theHudDrawsAnIconForEachHammerHeld() throws InterruptedException {
    newGame();
    s.hammers.clear();
    s.hammersHeld = 4;
    frames(1);
    int icon = s.hammer.get(16, 16);
    for (int i = 0; i < 4; i++) {
      // HUD icons sit 36 pixels apart, so the fifth slot at 4*36 must not match the icon.
      assertEquals(icon, s.get(i*36+16, 16));
    }
    assertNotEquals(icon, s.get(4*36+16, 16));
  }

  @Test
  void theExitEndsTheGameWithTheTimeTakenOnceNoTreasureIsLeft() throws InterruptedException {
    newGame();
    s.treasures.clear();
    // With no treasure left, reaching a cell that is not the exit still keeps the game running.
    moveTo(s.grid[0][0]);
    frames(1);
    assertEquals(1, s.gameState);

    // starts at second 59 of an earlier minute, so the seconds borrow
    LocalTime now = LocalTime.now();
    // Example: at 10:00:20, took is 81 and the start time becomes 09:58:59, so the elapsed seconds
    // must borrow a minute. took+1 is also accepted because the clock may tick before the frame
    // runs.
    int took = 61+now.getSecond();
    LocalTime started = now.minusSeconds(took);
    s.hr = started.getHour();
    s.min = started.getMinute();
    s.sec = started.getSecond();
    moveTo(s.startingCell);
    frames(1);
    assertEquals(2, s.gameState);
    int taken = s.hr*3600+s.min*60+s.sec;
    assertTrue(taken == took || taken == took+1, "took " + taken);
    release(' ');
    assertEquals(0, s.gameState);
  }

  @Test
  void rGoesBackToTheMenuWithTheDefaultsAndTheNextGameHoldsNoHammer() throws InterruptedException {
    // RIGHT raises the grid size, DOWN moves to difficulty, and LEFT lowers it to 1, which still
    // places a hammer.
    newGame(PApplet.RIGHT, PApplet.DOWN, PApplet.LEFT);
    assertEquals(1, s.gameState);
    TMaze_FINAL.Hammer hammer = s.hammers.get(0);
    moveTo(s.grid[(int) hammer.pos.x/s.cellSize][(int) hammer.pos.y/s.cellSize]);
    frames(1);
    assertEquals(1, s.hammersHeld);
    release('r');
    assertDefaults();
    release(' ');
    assertEquals(0, s.hammersHeld);
  }
}
