package com.dranonix.capucino.model;

import java.util.List;

/**
 * Gives one image path and a list of paths; each implementer decides which to fill.
 */
public interface CacheImg
{
    String getImgPath();
    List<String> getImgsPath();
}
