/**
 * A game canvas that passes its events to the GameManager set here.
 */
interface SettableDelegate {

  /**
   * NokiaTest reads the canvas field named delegate by reflection.
   */
  void setDelegate(GameManager gm);
}
