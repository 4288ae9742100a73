/**
 * Real pixels, so a test can see which picture a view shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.syrorel.mobiapps.moviesapp;

import org.robolectric.annotation.GraphicsMode;
