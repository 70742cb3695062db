/*
 * Runs a Processing maze game in four states held in gameState: a splash screen that animates maze
 * generation one step per frame, a menu for maze size, difficulty, vision and treasure count,
 * play, and a results screen. In play, the player walks a maze centred on screen, collects every
 * treasure chest and then returns to the red centre cell. Mazes are built by a depth-first
 * backtracker over a Cell grid, and difficulty() then opens extra passages around the centre.
 * draw() dispatches on gameState, and the key handlers move it from -1 to 0 to 1 to 2 and back to
 * 0. The inner classes read shared sketch state, mainly grid, player.pos and the currentCell
 * cursor that several methods overwrite.
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class TMaze_FINAL extends PApplet {

/**
 * currentCell is a shared cursor: the splash generator, mazeGenerator(), difficulty(),
 * displayOpenNeightbors() and Player.update() all reassign it, and Player.wallbreaker() relies on
 * update() having set it to the player's cell that frame.
 */
Cell currentCell, startingCell;
Cell [][] grid;
/**
 * cellSize of 10 only sizes the splash maze; leaving the splash or results screen resets it to 75
 * and gridSize to 25.
 */
int gridSize, cellSize = 10;
/**
 * Holds the path of the splash-screen generator between frames; mazeGenerator() uses its own local
 * stack instead.
 */
ArrayList<Cell> mazeGenStack = new ArrayList();

/**
 * The single Player; its pos is also the camera, since every drawn cell and item is offset by it.
 */
Player player;

/**
 * Twelve sprite frames, three per facing: frame 0 is shown while idle, and frames 1 and 2
 * alternate while walking.
 */
PImage player_up_0;
PImage player_up_1;
PImage player_up_2;
PImage player_right_0;
PImage player_right_1;
PImage player_right_2;
PImage player_down_0;
PImage player_down_1;
PImage player_down_2;
PImage player_left_0;
PImage player_left_1;
PImage player_left_2;
PImage chest;
PImage hammer;

ArrayList<Treasure> treasures;
ArrayList<Hammer> hammers;
/**
 * difficulty runs from 0 (Very hard) to 3 (Easy) and also sets how many hammers are placed; vision
 * 0 shows only the current cell and its open neighbours, 1 also keeps cells already visited, 2
 * shows the full maze.
 */
int treasuresFound, treasureAmount, hammersHeld, difficulty, vision;

// menuLine: 0= grid size 1= difficulty 2=vision 3=treasures 4=play
int menuLine;
/**
 * Drives the menu blink: highlight is false for counter values 0 to 4 and true for 5 to 9, so it
 * toggles every five frames.
 */
int highlightTimer;
boolean highlight;
//sec,min and hr used for time
int sec, min, hr;

//-1 = start page, 0 = menu, 1 = game is playing, 2 = gameover page
int gameState;


/**
 * width is already 800 here because settings() runs before setup(), so the splash grid is 800/10+2
 * = 82 cells per side, wide enough to overfill the screen.
 */
public void setup() {
  player_up_0 = loadImage("warrior_m_up_0.png");
  player_up_1 = loadImage("warrior_m_up_1.png");
  player_up_2 = loadImage("warrior_m_up_2.png");
  player_right_0 = loadImage("warrior_m_right_0.png");
  player_right_1 = loadImage("warrior_m_right_1.png");
  player_right_2 = loadImage("warrior_m_right_2.png");
  player_down_0 = loadImage("warrior_m_down_0.png");
  player_down_1 = loadImage("warrior_m_down_1.png");
  player_down_2 = loadImage("warrior_m_down_2.png");
  player_left_0 = loadImage("warrior_m_left_0.png");
  player_left_1 = loadImage("warrior_m_left_1.png");
  player_left_2 = loadImage("warrior_m_left_2.png");
  chest = loadImage("Chest.png");
  hammer = loadImage("smallhammer_32x32.png");

  // Starts on the splash screen, which animates generation of the grid built below.
  gameState = -1;

  // default settings
  difficulty = 2;
  vision = 1;
  menuLine = 0;
  treasureAmount = 2;
  gridSize = width / cellSize +2;

  //initializes the game
  gridGenerator();
  player = new Player();

  // Seeds the splash generator: the centre cell is marked visited and pushed, and splash() then
  // advances the search one step per frame at the frame rate of 10 set below.
  currentCell = startingCell;
  //start recursion
  currentCell.hasBeenVisited = true;
  mazeGenStack.add(currentCell);

  frameRate(10);
}


/**
 * Clears the screen every frame and then draws only the screen that matches gameState.
 */
public void draw() {
  background(0);

  if (gameState == -1) {
    splash();
  } 

  if (gameState == 0) {
    menu();
  }


  if (gameState == 1) {

    // Vision 2 draws every on-screen cell; below 2 only the player's cell and its open neighbours
    // are drawn, and vision 1 adds every cell already marked visited.
    if (vision==2) {
      displayFullMaze();
    }
    if (vision <2) {

      displayOpenNeightbors();
    }
    if (vision == 1) {
      displayVisited();
    }


    // treasure display and collection behaviour
    for (int i = treasures.size()-1; i>= 0; i--) {

      Treasure treasure = treasures.get(i);

      // Treasure pos is a cell's top-left corner, a multiple of cellSize, so dividing it gives
      // that cell's index to compare with the cell index under the player.
      if ( floor(player.pos.x/cellSize) == treasure.pos.x/cellSize && floor(player.pos.y/cellSize) == treasure.pos.y/cellSize) {
        treasures.remove(i);
        if (treasures.size() ==0) {
          // Turns the exit cell from red to green once the last treasure is taken, signalling that
          // the player can finish.
          startingCell.c= color(0, 255, 0);
        }
      }
      treasure.display();
    }

    //hammer display and collection behaviour
    println(hammers.size());
    for (int i = hammers.size()-1; i>= 0; i--) {

      Hammer hammer = hammers.get(i);

      // Same cell test as for treasures; each hammer picked up adds one to the count spent by
      // wallbreaker().
      if ( floor(player.pos.x/cellSize) == hammer.pos.x/cellSize && floor(player.pos.y/cellSize) == hammer.pos.y/cellSize) {
        hammers.remove(i);
        hammersHeld++;
      }

      hammer.display();
    }

    // Ending needs both an empty treasure list and the player standing in the centre cell.
    if ( floor(player.pos.x/cellSize) == startingCell.TL.x/cellSize && floor(player.pos.y/cellSize) == startingCell.TL.y/cellSize && treasures.size() == 0 ) {

      gameState = 2;
      // calculating the completion time of the game
      if (sec>second()) {
        min ++;
        sec = second()+60-sec;
      } else {
        sec = second()-sec;
      }
      if (min>minute()) {
        hr++;
        min = minute()+60-min;
      } else {
        min = minute()-min;
      }
      // Borrowing from hr adds 24, so a run that passes midnight still gives a positive hour
      // count.
      if (hr>hour()) {
        hr = hour()+24-hr;
      } else {
        hr=hour()-hr;
      }
    }

    // Draws one icon per hammer held, 36 pixels apart.
    if (hammersHeld>0) {
      textSize(10);
      textAlign(LEFT);
      fill(255);
      text("press SPACE while facing a wall to remove it", 5, 47);
      for (int i = 0; i < hammersHeld; i++) {
        image(hammer, i*36, 0);
      }
    }

    // player movement update and display
    player.update();
    player.display();
  }

  if (gameState == 2) {
    gameOver();
  }
}



/**
 * Performs one step of the backtracking generator per call, so the maze grows visibly behind the
 * title text until the stack empties.
 */
void splash() {



  displayFullMaze();
  // used for maze generation
  if (mazeGenStack.size()>0) {

    // check neighbors for unvisited cells
    Cell next = currentCell.checkNeighbors();
    // found cell?
    if (next!=null) {
      //set cell to visited
      next.hasBeenVisited = true;
      //push cell to stack
      mazeGenStack.add(next);

      // Opens the shared wall on both cells, joining the new cell to the path.
      currentCell.removeWalls(next);
      currentCell = next;
    }


    //exhausted cells?
    else if (mazeGenStack.size()>0) {
      // With no unvisited neighbour, the top of the stack becomes current and is removed, backing
      // the search up toward the start.
      currentCell = mazeGenStack.get(mazeGenStack.size()-1);
      mazeGenStack.remove(mazeGenStack.size()-1);
    }


    currentCell.highlight();
  }
  textAlign(CENTER);
  textSize(30);
  fill(255);
  text("Press SPACE to start", width/2, height/2+200);
}


/**
 * Draws the settings menu; menuLine picks the row that reacts to arrow keys, and the blinking
 * highlight marks that row.
 */
void menu() {

  textAlign(CENTER);
  textSize(30);
  fill(255);
  text("Maze Size", width/2, height/2-240);
  text("<", width/2-200, height/2-200);

  if (highlight==true && menuLine == 0) {
    fill(255);
    rect(width/2-80, height/2-230, 160, 40);
    fill(0);
    text(gridSize+"x"+gridSize, width/2, height/2-200);
  } else {
    fill(255);
    text(gridSize+"x"+gridSize, width/2, height/2-200);
  }

  fill(255);
  text(">", width/2+200, height/2-200);

  text("Difficulty", width/2, height/2-140);
  text("<", width/2-300, height/2-100);

  // On the selected row the chosen difficulty box blinks with highlight; on other rows it is drawn
  // every frame as a steady marker of the current choice.
  if (menuLine == 1) {
    if (highlight==true && difficulty == 3) {
      fill(255);
      rect(width/2+200, height/2-130, 80, 40);
      fill(0);
      text("Easy", width/2+240, height/2-100);
      fill(255);
      text("Very hard", width/2-200, height/2-100);
      text("Hard", width/2-40, height/2-100);
      text("Medium", width/2+100, height/2-100);
    } else if (highlight==true && difficulty == 2) {
      fill(255);
      rect(width/2+35, height/2-130, 130, 40);
      fill(0);
      text("Medium", width/2+100, height/2-100);
      fill(255);
      text("Very hard", width/2-200, height/2-100);
      text("Hard", width/2-40, height/2-100);
      text("Easy", width/2+240, height/2-100);
    } else if (highlight==true && difficulty == 1) {
      fill(255);
      rect(width/2-80, height/2-130, 80, 40);
      fill(0);
      text("Hard", width/2-40, height/2-100);
      fill(255);
      text("Very hard", width/2-200, height/2-100);
      text("Medium", width/2+100, height/2-100);
      text("Easy", width/2+240, height/2-100);
    } else if (highlight==true && difficulty == 0) {
      fill(255);
      rect(width/2-275, height/2-130, 150, 40);
      fill(0);
      text("Very hard", width/2-200, height/2-100);
      fill(255);
      text("Hard", width/2-40, height/2-100);
      text("Medium", width/2+100, height/2-100);
      text("Easy", width/2+240, height/2-100);
    } else {
      fill(255);
      text("Very hard", width/2-200, height/2-100);
      text("Hard", width/2-40, height/2-100);
      text("Medium", width/2+100, height/2-100);
      text("Easy", width/2+240, height/2-100);
    }
  } else if (menuLine !=1) {
    if (difficulty == 3) {
      fill(255);
      rect(width/2+200, height/2-130, 80, 40);
      fill(0);
      text("Easy", width/2+240, height/2-100);
      fill(255);
      text("Very hard", width/2-200, height/2-100);
      text("Hard", width/2-40, height/2-100);
      text("Medium", width/2+100, height/2-100);
    }
    if (difficulty == 2) {
      fill(255);
      rect(width/2+35, height/2-130, 130, 40);
      fill(0);
      text("Medium", width/2+100, height/2-100);
      fill(255);
      text("Very hard", width/2-200, height/2-100);
      text("Hard", width/2-40, height/2-100);
      text("Easy", width/2+240, height/2-100);
    }
    if (difficulty == 1) {
      fill(255);
      rect(width/2-80, height/2-130, 80, 40);
      fill(0);
      text("Hard", width/2-40, height/2-100);
      fill(255);
      text("Very hard", width/2-200, height/2-100);
      text("Medium", width/2+100, height/2-100);
      text("Easy", width/2+240, height/2-100);
    }
    if (difficulty == 0) {
      fill(255);
      rect(width/2-275, height/2-130, 150, 40);
      fill(0);
      text("Very hard", width/2-200, height/2-100);
      fill(255);
      text("Hard", width/2-40, height/2-100);
      text("Medium", width/2+100, height/2-100);
      text("Easy", width/2+240, height/2-100);
    }
  }

  fill(255);
  text(">", width/2+300, height/2-100);

  text("Vision", width/2, height/2-35);
  text("<", width/2-370, height/2);




  // Vision row follows the same pattern: blinking box when selected, steady box otherwise.
  if (menuLine == 2) {


    if (highlight==true && vision == 2) {
      fill(255);
      rect(width/2+210, height/2-30, 140, 40);
      fill(0);
      text("Full map", width/2+280, height/2);
      fill(255);
      text("Neighbors with map", width/2+50, height/2);
      text("Only neighbors", width/2-230, height/2);
    } else if (highlight==true && vision == 1) {
      fill(255);
      rect(width/2-105, height/2-30, 310, 40);
      fill(0);
      text("Neighbors with map", width/2+50, height/2);
      fill(255);
      text("Only neighbors", width/2-230, height/2);
      text("Full map", width/2+280, height/2);
    } else if (highlight==true && vision == 0) {
      fill(255);
      rect(width/2-350, height/2-30, 240, 40);
      fill(0);
      text("Only neighbors", width/2-230, height/2);
      fill(255);
      text("Neighbors with map", width/2+50, height/2);
      text("Full map", width/2+280, height/2);
    } else {
      fill(255);
      text("Only neighbors", width/2-230, height/2);
      text("Neighbors with map", width/2+50, height/2);
      text("Full map", width/2+280, height/2);
    }
  } else if ( menuLine != 2) {

    if (vision == 2) {
      fill(255);
      rect(width/2+210, height/2-30, 140, 40);
      fill(0);
      text("Full map", width/2+280, height/2);
      fill(255);
      text("Neighbors with map", width/2+50, height/2);
      text("Only neighbors", width/2-230, height/2);
    }
    if (vision == 1) {
      fill(255);
      rect(width/2-105, height/2-30, 310, 40);
      fill(0);
      text("Neighbors with map", width/2+50, height/2);
      fill(255);
      text("Only neighbors", width/2-230, height/2);
      text("Full map", width/2+280, height/2);
    }
    if (vision == 0) {
      fill(255);
      rect(width/2-350, height/2-30, 240, 40);
      fill(0);
      text("Only neighbors", width/2-230, height/2);
      fill(255);
      text("Neighbors with map", width/2+50, height/2);
      text("Full map", width/2+280, height/2);
    }
  }


  fill(255);
  text(">", width/2+370, height/2);
  text("Amount of treasures", width/2, height/2+70);
  text("<", width/2-100, height/2+110);
  // The treasure count and the play button are boxed only during the highlight phase while their
  // row is selected.
  if (highlight==true && menuLine == 3) {
    fill(255);
    rect(width/2-80, height/2+80, 160, 40);
    fill(0);
    text(treasureAmount, width/2, height/2+110);
  } else {
    fill(255);
    text(treasureAmount, width/2, height/2+110);
  }
  fill(255);
  text(">", width/2+100, height/2+110);


  if (highlight==true && menuLine == 4) {
    textSize(40);
    fill(255);
    rect(width/2-80, height/2+160, 160, 55);
    fill(0);
    text("play!", width/2, height/2+200);
  } else {
    fill(255);
    text("Press SPACE to play", width/2, height/2+200);
  }

  // A counter value of 5 satisfies the first test, so the else branch covers 0 to 4; reaching 10
  // wraps the counter to 0, giving a 10-frame cycle.
  if (highlightTimer>4) {
    highlight = true;
    highlightTimer++;
  } else if (highlightTimer<=5) {
    highlight = false;
    highlightTimer++;
  }
  if (highlightTimer==10) {
    highlightTimer=0;
  }
}

/**
 * Shows the finished maze in full and the player where they stopped, with the elapsed time
 * computed in draw().
 */
void gameOver() {
  displayFullMaze();
  player.display();

  textAlign(CENTER);
  textSize(32);
  fill(255);
  text("You found all the treasures and made it out alive!", width/2, height/2);

  textSize(25);
  // Omits zero leading units: under an hour with no minutes shows seconds only, under an hour
  // shows minutes and seconds.
  if (hr<=0 && min<= 0) {
    text("It took you "+sec+" seconds to complete the maze", width/2, height/2+60);
  } else if (hr<=0) {
    text("It took you "+min+" minutes "+sec+" seconds to complete the maze", width/2, height/2+60);
  } else {
    text("It took you "+hr+" hours "+min+" minutes "+sec+" seconds to complete the maze", width/2, height/2+60);
  }

  textSize(20);
  text("Press SPACE to play again", width/2, height/2+120);
  println("hr: "+hr+"min: "+min+"sec: "+sec);
}

/**
 * Places treasureAmount chests on random cells; two can share a cell, and one placed on the centre
 * cell is collected on the first frame of play.
 */
void treasureGenerater() {
  treasures = new ArrayList();
  for ( int i = 0; i < treasureAmount; i++) {
    treasures.add(new Treasure(grid[floor(random(gridSize))][floor(random(gridSize))]));
  }
}
/**
 * The number of hammers equals difficulty, so Easy (3) places three and Very hard (0) places none.
 */
void hammerGenerator() {
  hammers = new ArrayList();
  for ( int i = 0; i < difficulty; i++) {
    hammers.add(new Hammer(grid[floor(random(gridSize))][floor(random(gridSize))]));
  }
}


/**
 * A chest anchored to a cell's top-left corner; draw() removes it from the list when the player
 * enters that cell.
 */
class Treasure {

  PVector pos;
  boolean taken;

  Treasure(Cell cell) {

    pos = new PVector(cell.TL.x, cell.TL.y);
    taken = false;
  }

  void display() {
    if (!taken) {

      // Converts world coordinates to screen by subtracting the player position and adding half
      // the screen, then centres the image in the cell, offset 12 pixels up and left.
      image(chest, pos.x-player.pos.x+width/2+cellSize/2-12, pos.y-player.pos.y+height/2+cellSize/2-12);
    }
  }
}

/**
 * A pickup anchored like Treasure; collecting one adds to hammersHeld.
 */
class Hammer {

  PVector pos;
  boolean taken;

  Hammer(Cell cell) {

    pos = new PVector(cell.TL.x, cell.TL.y);
    taken = false;
  }

  void display() {
    if (!taken) {

      image(hammer, pos.x-player.pos.x+width/2+cellSize/2-12, pos.y-player.pos.y+height/2+cellSize/2-12);
    }
  }
}

/**
 * The generator leaves every cell visited, so this clears the flags to let vision modes below 2
 * track only the cells the player actually enters.
 */
void removeVisited() {

  for (Cell[] rows : grid) {
    for (Cell cell : rows) {
      cell.hasBeenVisited = false;
    }
  }
}

/**
 * Draws only cells whose top-left corner, after the camera offset, lies within one cell of the
 * screen, which limits drawing on large grids.
 */
void displayFullMaze() {

  for (Cell[] rows : grid) {
    for (Cell cell : rows) {
      if ((cell.TL.x-player.pos.x+width/2>-cellSize && cell.TL.x-player.pos.x+width/2<width+cellSize) && (cell.TL.y-player.pos.y+height/2>-cellSize && cell.TL.y-player.pos.y+height/2 < height+cellSize)) {
        cell.display();
      }
    }
  }
}

/**
 * Updates currentCell from the player's position and marks it visited, which is how
 * displayVisited() learns the explored area.
 */
void displayOpenNeightbors() {


  currentCell = grid[floor(player.pos.x/cellSize)][floor(player.pos.y/cellSize)];
  currentCell.hasBeenVisited = true;
  // Open walls only exist between two grid cells, so each neighbour looked up here is inside the
  // array.
  ArrayList<Cell> openNeighbors = currentCell.openNeighbors();

  currentCell.display();

  for (int i = 0; i < openNeighbors.size(); i++) {
    openNeighbors.get(i).display();
  }
}

void displayVisited() {


  for (Cell[] rows : grid) {
    for (Cell cell : rows) {
      if ( cell.hasBeenVisited && (cell.TL.x-player.pos.x+width/2>-cellSize && cell.TL.x-player.pos.x+width/2<width+cellSize) && (cell.TL.y-player.pos.y+height/2>-cellSize && cell.TL.y-player.pos.y+height/2 < height+cellSize)) {
        cell.display();
      }
    }
  }
}

/**
 * Builds a fresh grid with all walls up and all cells unvisited; i indexes columns (x) and j rows
 * (y). Any previous maze and visited flags are discarded.
 */
void gridGenerator() {
  grid = new Cell[gridSize][gridSize];
  for (int i = 0; i<gridSize; i++) {
    for (int j = 0; j<gridSize; j++) {
      grid[i][j] = new Cell(new PVector(i*cellSize, j*cellSize), cellSize, i, j);
    }
  }

  // The middle cell is both the player's start and the exit.
  startingCell = grid[gridSize/2][gridSize/2];
  startingCell.c = color(255, 0, 0);
}

/**
 * Runs the same backtracker as splash() to completion in one call; because the grid is a full
 * lattice, every cell ends up visited and joined to the centre by exactly one path.
 */
void mazeGenerator() {
  ArrayList<Cell> mazeGenStack = new ArrayList();
  // Generation always starts at the centre cell, the player's start and exit.
  currentCell = startingCell;

  //start recursion
  currentCell.hasBeenVisited = true;
  mazeGenStack.add(currentCell);


  while (mazeGenStack.size()>0) {

    // check neighbors for unvisited cells
    Cell next = currentCell.checkNeighbors();
    // found cell?
    if (next!=null) {
      next.hasBeenVisited = true;
      mazeGenStack.add(next);

      currentCell.removeWalls(next);
      currentCell = next;
    }


    //exhausted cells?
    else if (mazeGenStack.size()>0) {
      currentCell = mazeGenStack.get(mazeGenStack.size()-1);
      mazeGenStack.remove(mazeGenStack.size()-1);
    }
  }
}


/**
 * A square of the grid with four corner points in world pixels, four wall flags, its i/j index and
 * a fill colour (grey 25 by default, red for the start, green once the exit opens).
 */
class Cell {
  PVector TL, TR, BR, BL;
  int i, j;
  boolean tWall, rWall, bWall, lWall;
  boolean hasBeenVisited;
  int c;
  Cell(PVector _TL, int size, int _i, int _j) {
    TL     = new PVector(_TL.x, _TL.y);
    TR     = new PVector(_TL.x+size, _TL.y);
    BR      = new PVector(_TL.x+size, _TL.y+size);
    BL     = new PVector(_TL.x, _TL.y+size);
    tWall   = rWall = bWall = lWall = true;
    i = _i;
    j = _j;
    hasBeenVisited = false;

    c = color(25);
  }

  void display() {


    noStroke();
    fill(c);
    // All four corners are shifted by the same camera offset, so the cell is drawn where the world
    // scrolls around a player fixed at screen centre.
    rect(TL.x-player.pos.x+width/2, TL.y-player.pos.y+height/2, TR.x-TL.x, BL.y-TL.y);
    stroke(150, 50, 100);
    strokeWeight(1);
    if (tWall) {
      line(TL.x-player.pos.x+width/2, TL.y-player.pos.y+height/2, TR.x-player.pos.x+width/2, TR.y-player.pos.y+height/2);
    }
    if (rWall) {
      line(TR.x-player.pos.x+width/2, TR.y-player.pos.y+height/2, BR.x-player.pos.x+width/2, BR.y-player.pos.y+height/2);
    }
    if (bWall) {
      line(BR.x-player.pos.x+width/2, BR.y-player.pos.y+height/2, BL.x-player.pos.x+width/2, BL.y-player.pos.y+height/2);
    }
    if (lWall) {
      line(BL.x-player.pos.x+width/2, BL.y-player.pos.y+height/2, TL.x-player.pos.x+width/2, TL.y-player.pos.y+height/2);
    }
  }

  /**
   * Marks the splash generator's current cell with a translucent green overlay.
   */
  void highlight() {


    noStroke();

    fill(0, 255, 0, 50);
    rect(TL.x-player.pos.x+width/2, TL.y-player.pos.y+height/2, TR.x-TL.x, BL.y-TL.y);
  }


  /**
   * Collects the in-bounds unvisited cells above, right, below and left, then returns one chosen
   * at random, or null if none remain, which tells the generator to backtrack.
   */
  Cell checkNeighbors() {
    ArrayList<Cell> neighbors = new ArrayList();

    //top neighbor
    if ( j-1 >= 0 && !grid[i][j-1].hasBeenVisited) {
      neighbors.add(grid[i][j-1]);
    }
    //right neighbor
    if (i+1<gridSize && !grid[i+1][j].hasBeenVisited) {
      neighbors.add(grid[i+1][j]);
    }
    //bottom neighbor
    if ( j+1 < gridSize && !grid[i][j+1].hasBeenVisited) {
      neighbors.add(grid[i][j+1]);
    }
    //left neighbor
    if (i-1>=0 && !grid[i-1][j].hasBeenVisited) {
      neighbors.add(grid[i-1][j]);
    }
    if (neighbors.size()>0) {
      int r = floor(random(0, neighbors.size()));
      return neighbors.get(r);
    } else {
      return null;
    }
  }

  /**
   * Lists the neighbours reachable through this cell's open walls, in top, right, bottom, left
   * order.
   */
  ArrayList<Cell> openNeighbors() {

    ArrayList<Cell> openNeighbors = new ArrayList();

    if (!tWall) {
      openNeighbors.add(grid[i][j-1]);
    }

    if (!rWall) {
      openNeighbors.add(grid[i+1][j]);
    }


    if (!bWall) {
      openNeighbors.add(grid[i][j+1]);
    }

    if (!lWall) {
      openNeighbors.add(grid[i-1][j]);
    }
    return openNeighbors;
  }
  /**
   * Lists neighbours behind standing walls; a wall on the grid border would index outside the
   * array, so it is only used on the centre cell.
   */
  ArrayList<Cell> closedNeighbors() {

    ArrayList<Cell> closedNeighbors = new ArrayList();

    if (tWall) {
      closedNeighbors.add(grid[i][j-1]);
    }

    if (rWall) {
      closedNeighbors.add(grid[i+1][j]);
    }


    if (bWall) {
      closedNeighbors.add(grid[i][j+1]);
    }

    if (lWall) {
      closedNeighbors.add(grid[i-1][j]);
    }
    return closedNeighbors;
  }

  /**
   * Compares top-left corners to decide which side b lies on and clears the matching wall on both
   * cells. Example: b one cell to the right clears this rWall and b.lWall. It is only called with
   * orthogonal neighbours.
   */
  void removeWalls(Cell b) {
    if (TL.x<b.TL.x) {
      rWall = false;
      b.lWall = false;
    } else if (TL.x>b.TL.x) {
      lWall = false;
      b.rWall = false;
    }
    if (TL.y<b.TL.y) {
      bWall = false;
      b.tWall = false;
    } else if (TL.y>b.TL.y) {
      tWall = false;
      b.bWall = false;
    }
  }
}

/**
 * Adds openings on top of the generated perfect maze; a higher state opens more, so 3 is the
 * easiest. State 0 changes nothing.
 */
void difficulty(int state) {

  // Opens one randomly chosen wall still standing around the centre cell, adding one extra path
  // out of the start.
  if (state==1) {
    currentCell = grid[gridSize/2][gridSize/2];
    ArrayList<Cell> possibleWalls = currentCell.closedNeighbors();
    currentCell.removeWalls(possibleWalls.get(floor(random(possibleWalls.size()))));
  } 
  // Opens all four walls of the centre cell.
  if (state==2) {
    currentCell = grid[gridSize/2][gridSize/2];
    currentCell.removeWalls(grid[gridSize/2-1][gridSize/2]);
    currentCell.removeWalls(grid[gridSize/2+1][gridSize/2]);
    currentCell.removeWalls(grid[gridSize/2][gridSize/2-1]);
    currentCell.removeWalls(grid[gridSize/2][gridSize/2+1]);
  }

  // Carves a straight corridor across the full middle row and another down the full middle column,
  // both crossing the centre cell.
  if (state==3) {
    currentCell = grid[0][gridSize/2];
    for (int i=0; i<gridSize-1; i++) {
      Cell next = grid[i+1][gridSize/2];
      currentCell.removeWalls(next);
      currentCell = next;
    }
    currentCell = grid[gridSize/2][0];
    for (int j=0; j<gridSize-1; j++) {
      Cell next = grid[gridSize/2][j+1];
      currentCell.removeWalls(next);
      currentCell = next;
    }
  }
}



/**
 * Holds world position in pixels, dir as the per-frame velocity set by the arrow keys, and heading
 * as the last facing, used for both the sprite and wall breaking.
 */
class Player {

  PVector pos;
  PVector dir;
  PVector heading;
  boolean moving;
  int aniTimer;


  Player() {
    // Places the player at the centre of cell (gridSize/2, gridSize/2). Example: gridSize 25 and
    // cellSize 75 give 13*75-37 = 938, which is cell index 12.
    pos = new PVector((gridSize/2+1)*cellSize-cellSize/2, (gridSize/2+1)*cellSize-cellSize/2);
    dir = new PVector(0, 0);
    heading = new PVector(0, 1);
    moving = false;
    aniTimer = 0;
  }

  /**
   * Removes at most one wall, the one on the side the player faces in currentCell, and spends a
   * hammer only if that wall is standing and has a cell behind it; border walls stay.
   */
  void wallbreaker() {
    if (heading.y<0 && currentCell.tWall && currentCell.j-1>=0) {
      currentCell.removeWalls(grid[currentCell.i][currentCell.j -1]);
      hammersHeld--;
    } else if (heading.y>0 && currentCell.bWall && currentCell.j+1<gridSize) {
      currentCell.removeWalls(grid[currentCell.i][currentCell.j +1]);
      hammersHeld--;
    } else if (heading.x<0 && currentCell.lWall && currentCell.i-1>=0) {
      currentCell.removeWalls(grid[currentCell.i -1][currentCell.j]);
      hammersHeld--;
    } else if (heading.x>0 && currentCell.rWall && currentCell.i+1<gridSize) {
      currentCell.removeWalls(grid[currentCell.i +1][currentCell.j]);
      hammersHeld--;
    }
  }

  /**
   * Draws the sprite at screen centre. While moving, aniTimer counts 0 to 15, showing frame 1 for
   * values below 8 and frame 2 from 8, then wraps to 0.
   */
  void display() {

    if (heading.y<0 && !moving) {
      image(player_up_0, width/2-14, height/2-17);
    }
    else if (heading.y<0 && moving) {
      if (aniTimer<8) {
        image(player_up_1, width/2-14, height/2-17);
        aniTimer++;
      }
      if (aniTimer>=8) {
        image(player_up_2, width/2-14, height/2-17);
        aniTimer++;
      }
    } 
    else if (heading.x>0 && !moving) {
      image(player_right_0, width/2-14, height/2-17);
    } 
    else if (heading.x>0 && moving) {
      if (aniTimer<8) {
        image(player_right_1, width/2-14, height/2-17);
        aniTimer++;
      }
      if (aniTimer>=8) {
        image(player_right_2, width/2-14, height/2-17);
        aniTimer++;
      }
    } 
    else if (heading.y>0 && !moving) {
      image(player_down_0, width/2-14, height/2-17);
    } 
    else if (heading.y>0 && moving) {
      if (aniTimer<8) {
        image(player_down_1, width/2-14, height/2-17);
        aniTimer++;
      }
      if (aniTimer>=8) {
        image(player_down_2, width/2-14, height/2-17);
        aniTimer++;
      }
    } 
    else if (heading.x<0 && !moving) {
      image(player_left_0, width/2-14, height/2-17);
    } 
    else if (heading.x<0 && moving) {
      if (aniTimer<8) {
        image(player_left_1, width/2-14, height/2-17);
        aniTimer++;
      }
      if (aniTimer>=8) {
        image(player_left_2, width/2-14, height/2-17);
        aniTimer++;
      }
    }
    if (aniTimer==16) {
      aniTimer=0;
    }
  }
  /**
   * Vertical input is checked last, so when both axes are pressed the heading ends up vertical.
   */
  void update() {
    if (dir.x>0) {
      heading.x = 1;
      heading.y = 0;
    }
    if (dir.x<0) {
      heading.x = -1;
      heading.y = 0;
    }
    if (dir.y>0) {
      heading.y = 1;
      heading.x = 0;
    }
    if (dir.y<0) {
      heading.y = -1;
      heading.x = 0;
    }
    if (dir.x == 0 && dir.y==0) {

      player.moving = false;
    }


    // Finds the cell under the player's centre; this also refreshes the shared currentCell that
    // wallbreaker() acts on.
    currentCell = grid[floor(pos.x/cellSize)][floor(pos.y/cellSize)];

    // Blocks motion toward a standing wall once the player's centre is within 18 pixels of the top
    // edge, 14 of a side or 20 of the bottom; these margins keep the sprite from overlapping the
    // wall.
    if (pos.y-18<=currentCell.TL.y && dir.y<0 && currentCell.tWall) {
      dir.y = 0;
    }
    if (pos.x+14>=currentCell.BR.x && dir.x>0 && currentCell.rWall) {
      dir.x = 0;
    }
    if (pos.y+20>=currentCell.BR.y && dir.y>0 && currentCell.bWall) {
      dir.y = 0;
    }
    if (pos.x-14<=currentCell.TL.x && dir.x<0 && currentCell.lWall) {
      dir.x = 0;
    }

    // Moves by dir only after blocked axes are zeroed, so at 3 pixels per frame the player stops
    // just short of a wall.
    pos.add(dir);
  }
}


/**
 * Sets an 800 by 600 canvas; Processing calls this before setup(), which relies on width.
 */
public void settings() {
  size(800, 600);
}

/**
 * Arrow keys set a 3-pixel-per-frame velocity on one axis; keyReleased() zeroes it again, so
 * holding two keys moves diagonally.
 */
public void keyPressed() {

  if (gameState == 1 && key == CODED) {

    if (keyCode == UP) {    
      player.dir.y = -3;
      player.moving = true;
    }

    if (keyCode == DOWN) {
      player.dir.y = 3;
      player.moving = true;
    }    
    if (keyCode == LEFT) {
      player.dir.x = -3;
      player.moving = true;
    } 
    if (keyCode == RIGHT) {

      player.dir.x = 3;
      player.moving = true;
    }
  }
}

public void keyReleased() {
  // Space during play uses a hammer on the faced wall if any are held.
  if (key == ' ' && gameState == 1 && hammersHeld>0) {
    player.wallbreaker();
  }

  if (gameState == 0) {

    // Starting a game needs this order: the grid is rebuilt for the chosen gridSize before the
    // maze is carved, difficulty openings are added after carving, and items are placed on the new
    // grid. Visited flags are cleared last, after generation has set them all.
    if (key==' ') {
      gameState =1;
      frameRate(30);
      player = new Player();
      gridGenerator();
      mazeGenerator();
      difficulty(difficulty);
      treasureGenerater();
      hammerGenerator();
      // Resets the count so hammers from an earlier game do not carry over.
      hammersHeld = 0;
      if (vision<2) {
        removeVisited();
      }
      // Records the start time that draw() later subtracts from the finish time.
      sec = second();
      min = minute();
      hr = hour();
    }

    if ( key == CODED ) {
      if (keyCode == UP && menuLine != 0) {
        menuLine--;
      }
      if (keyCode == DOWN && menuLine != 4) {
        menuLine++;
      }
    }

    if ( key == CODED && menuLine == 0) {
      // Steps of two keep the size odd from its default of 25, so gridSize/2 is the exact middle;
      // the smallest reachable size is 5.
      if (keyCode == RIGHT && gridSize < 999) {
        gridSize += 2;
      }
      if (keyCode == LEFT && gridSize > 5) {
        gridSize -= 2;
      }
    }

    if ( key == CODED && menuLine == 1) {
      if (keyCode == RIGHT && difficulty != 3) {
        difficulty ++;
      }
      if (keyCode == LEFT && difficulty != 0) {
        difficulty -=1;
      }
    }

    if ( key == CODED && menuLine == 2) {
      if (keyCode == RIGHT && vision !=2) {
        vision++;
      }
      if (keyCode == LEFT && vision!=0) {
        vision--;
      }
    }

    if ( key == CODED && menuLine == 3) {
      if (keyCode == RIGHT) {
        treasureAmount++;
      }
      if (keyCode == LEFT && treasureAmount != 0) {
        treasureAmount -= 1;
      }
    }
  }

  if (gameState == 1) {
    if (key == CODED) {
      // Releasing an arrow stops only its own axis, so the other held direction keeps moving.
      if (keyCode == UP || keyCode == DOWN) {

        player.dir.y = 0;
      }     
      if (keyCode == RIGHT || keyCode == LEFT) {

        player.dir.x = 0;
      }
    }
  }
  // Space on the splash or results screen returns to the menu with default settings and the
  // 75-pixel cell size used in play.
  if (gameState == -1 || gameState == 2) {
    if (key==' ') {
      gameState = 0;
      difficulty = 2;
      vision = 1;
      menuLine = 0;
      treasureAmount = 2;
      gridSize = 25;
      cellSize = 75;
    }
  }

  // 'r' returns to the menu with default settings from any state, abandoning a game in progress.
  if (key== 'r') {
      gameState = 0;
      difficulty = 2;
      vision = 1;
      menuLine = 0;
      treasureAmount = 2;
      gridSize = 25;
      cellSize = 75;
  }
}
static public void main(String[] passedArgs) {
    // Launches the sketch full-screen in present mode, with the given colours for the surrounding
    // window and the stop button; any arguments passed in are appended.
    String[] appletArgs = new String[] { "--present", "--window-color=#666666", "--stop-color=#cccccc", "TMaze_FINAL" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
