/*
 * Declares a FileProvider subclass with no added behaviour, giving the app its own provider class
 * name.
 */
package com.ixnevio.gamecenter;

import androidx.core.content.FileProvider;

public class IxnevioFileProvider extends FileProvider {
}
