package com.eldevo.facilities.ui.bottomsheet
