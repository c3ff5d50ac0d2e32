/*
 * Receives Firebase data messages, turns their key/value data into a ModelNotificationMessage, and
 * posts a system notification only when a user is logged in and the message's property matches one
 * stored in PropertyRepository. Tapping the notification, or its optional "view" action, sends the
 * whole message as an extra to PushNotificationHandlerBroadcast. New registration tokens are kept
 * in Prefs under "deviceToken".
 */
package com.eldevo.facilities.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.broadcast.PushNotificationHandlerBroadcast
import com.eldevo.facilities.database.PropertyRepository
import com.eldevo.facilities.models.notificationmessage.ModelNotificationDetails
import com.eldevo.facilities.models.notificationmessage.ModelNotificationMessage
import com.eldevo.facilities.models.notificationmessage.isNotificationForBulkUpdate
import com.eldevo.facilities.network.ApiBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pixplicity.easyprefs.library.Prefs
import java.util.Random

class PushNotificationService : FirebaseMessagingService() {

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    super.onMessageReceived(remoteMessage)
    // Parsing always yields an object, so a message without "notificationDetails" leaves
    // notificationDetail null and nothing is shown.
    parseAndGetNotificationData(remoteMessage.data).apply {
      notificationDetail?.let {
        var showNotification = false
        // When logged out, showNotification stays false, so nothing is posted even for a known
        // property.
        if (Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false)) {
          showNotification =
            PropertyRepository.fetchAllProperties().any { property -> it.propertyId == property.propertyId }
        }
        if (showNotification) {
          // Inside apply, this is the parsed message, not the service.
          showNotification(this)
        }
      }
    }
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)
    Prefs.putString("deviceToken", token)
  }

  private fun showNotification(modelNotificationMessage: ModelNotificationMessage) {
    val intent = Intent(this, PushNotificationHandlerBroadcast::class.java)
    intent.putExtra("PushNotificationMessage", modelNotificationMessage)
    // The request code is the message's random notificationId, so separate notifications keep
    // separate PendingIntents; FLAG_UPDATE_CURRENT swaps in the new extras if a code repeats.
    val pendingIntent =
      PendingIntent.getBroadcast(
        this, modelNotificationMessage.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT
      )

    // Channels exist only from Android O, so older versions get an empty channel id.
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      NotificationCompat.Builder(this,
        EFApplication.pushNotificationChannel.id
      )
    else
      NotificationCompat.Builder(this, "")

    builder.setContentTitle(modelNotificationMessage.title)
      .setContentText(modelNotificationMessage.body)
      .setStyle(NotificationCompat.BigTextStyle().bigText(modelNotificationMessage.body))
      .setAutoCancel(true)
      .setSmallIcon(R.mipmap.app_ic)
    // Bulk-update messages get no "view" button, but tapping the notification body still fires the
    // same broadcast.
    if (!modelNotificationMessage.isNotificationForBulkUpdate()) {
      builder.addAction(0, resources.getString(R.string.view), pendingIntent)
    }
    builder.setContentIntent(pendingIntent)

    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Reusing notificationId as the notify id keeps each message as its own entry rather than
    // replacing the last one.
    notificationManager.notify(modelNotificationMessage.notificationId, builder.build())
  }

  private fun parseAndGetNotificationData(
    data: Map<String, String>?
  ): ModelNotificationMessage {
    return ModelNotificationMessage().apply {
      data?.let {
        it["title"]?.let { title -> this.title = title }
        it["body"]?.let { body -> this.body = body }
        it["category"]?.let { category -> this.category = category }
        // The id is set only when data is non-null, otherwise it keeps the model's default.
        this.notificationId = Random().nextInt()
        // The value is a JSON string decoded by Gson; malformed JSON makes fromJson throw out of
        // onMessageReceived.
        it["notificationDetails"]?.let { notificationDetails ->
          this.notificationDetail =
            ApiBuilder.gson.fromJson(notificationDetails, ModelNotificationDetails::class.java)
        }
      }
    }
  }
}
