package com.syvotix.cfph.library.photup;

/**
 * EventBus event: the selection in PhotoUploadController changed. It carries nothing; receivers
 * read the controller.
 */
public class PhotoSelectChangeEvent
{
}
