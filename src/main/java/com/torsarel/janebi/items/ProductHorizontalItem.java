package com.torsarel.janebi.items;

import java.io.Serializable;

/**
 * One product of a horizontal home list. The splash only declares lists of it; nothing here reads
 * or fills one.
 */
public class ProductHorizontalItem implements Serializable {
}
