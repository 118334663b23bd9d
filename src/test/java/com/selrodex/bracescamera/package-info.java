/** Every test draws for real (Robolectric's native graphics), as the captions and the saved JPEG need. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.selrodex.bracescamera;

import org.robolectric.annotation.GraphicsMode;
