/*
 * Stand-in for the game's engine library (libbrawler.so). GameLet loads it after libglujni; all of
 * the engine that this shell talks to is in glujni.c, so this library is empty.
 */
int brawler_stand_in_loaded = 1;
