package ir.rallazo.app.ui.screens
