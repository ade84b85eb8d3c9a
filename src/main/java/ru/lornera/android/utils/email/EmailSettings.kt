package ru.lornera.android.utils.email

//Объект для хранения параметров для отправки Email
class EmailSettings(
	val emailTo: String,
	val emailCc: String,
	val emailSubject: String,
	val userName: String,
	val phone: String,
	val dialogTitle: String,
	val topic: String,
	val description: String,
	val extFiles: ArrayList<String>
)
