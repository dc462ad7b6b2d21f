// Stand-in for Mindbox's Firebase push provider (cloud.mindbox:mindbox-firebase), which no registry serves.
package cloud.mindbox.mindbox_firebase

object MindboxFirebase
