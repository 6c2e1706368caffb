package com.albetia.youguang.util;
