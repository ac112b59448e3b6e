/*
 * Error-message and file helpers for a speech SDK client. getMsgWithErrorCode maps a numeric error
 * code, plus an optional context string, to a fixed Chinese explanation. The other two methods
 * work together: fixWavHeader calls isFileExists first, then rewrites the data-size field of a
 * 44-byte WAV header so it matches the bytes that follow it. All methods are static and share no
 * state.
 */
package com.alibaba.nui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    /**
     * Every result starts with the same code prefix, and each case appends its own fixed text.
     * Codes with no case fall to the default text. The precondition argument is consulted only for
     * 240005 and 10000016.
     */
    public static String getMsgWithErrorCode(int code, String precondition) {
        String msg = "错误码:" + code;

        switch (code) {
            case 240008:
                return msg + " 错误信息: SDK内部核心引擎未成功初始化.";
            case 240011:
                return msg + " 错误信息: SDK未成功初始化.";
            case 240005:
                // Putting the literal first makes a null precondition compare as false, so any
                // context other than "init", null included, gets the generic invalid-parameter
                // text.
                if ("init".equals(precondition)) {
                    return msg + " 错误信息: 请检查appkey、akId、akSecret、url等初始化参数是否无效或空.";
                }
                return msg + " 错误信息: 传入参数无效, 请检查参数正确性.";
            case 240070:
                return msg + " 错误信息: 鉴权失败, 请查看日志确定具体问题, 特别是关注日志 E/iDST::ErrMgr: errcode=.";

            case 999999:
                return msg + " 错误信息: 库加载失败, 可能是库不支持当前activity, 或库加载时崩溃, 可详细查看日志判断.";
            case 170806:
                return msg + " 错误信息: 请设置SecurityToken.";
            case 170807:
                return msg + " 错误信息: SecurityToken过期或无效, 请检查SecurityToken是否有效.";
            case 170008:
                return msg + " 错误信息: 鉴权成功, 但是存储鉴权信息的文件路径不存在或无权限.";
            case 240040:
                return msg + " 错误信息: 本地引擎初始化失败，可能是资源文件(如kws.bin)损坏.";
            case 140008:
                return msg + " 错误信息: 鉴权失败, 请关注日志中详细失败原因.";
            case 140011:
                return msg + " 错误信息: 当前方法调用不符合当前状态, 比如在未初始化情况下调用pause接口.";
            case 140013:
                return msg + " 错误信息: 当前方法调用不符合当前状态, 比如在未初始化情况下调用pause/release等接口.";
            case 240072:
                return msg + " 错误信息: 录音文件识别传入的录音文件不存在.";
            case 240073:
                return msg + " 错误信息: 录音文件识别传入的参数错误, 比如audio_address不存在或file_path不存在或其他参数错误.";

            case 41010105:
                return msg + " 错误信息: 长时间未收到人声，触发静音超时.";
            case 40000010:
                return msg + " 错误信息: 此账号试用期已过, 请开通商用版或检查账号权限.";
            case 40000004:
                return msg + " 错误信息: 长时间未收到指令或音频.";
            case 240063:
                return msg +  " 错误信息: SSL错误，可能为SSL建连失败。比如token无效或者过期，或SSL证书校验失败(可升级到最新版)等等，具体查日志确认.";
            case 240052:
                return msg +  " 错误信息: 2s未传入音频数据，请检查录音相关代码、权限或录音模块是否被其他应用占用.";
            case 140001:
                return msg + " 错误信息: 引擎未创建, 请检查是否成功初始化, 详情可查看运行日志.";
            case 240002:
                return msg + " 错误信息: 设置的参数不正确, 比如设置json参数格式不对, 设置的文件无效等.";
            case 240068:
                return msg + " 错误信息: 403 Forbidden, token无效或者过期.";
            case 144003:
                return msg + " 错误信息: token过期或无效, 请检查token是否有效.";
            case 140900:
                return msg + " 错误信息: tts引擎初始化失败, 请检查资源路径和资源文件是否正确.";
            case 140901:
                return msg + " 错误信息: tts引擎初始化失败, 请检查使用的SDK是否支持离线语音合成功能.";
            case 140903:
                return msg + " 错误信息: tts引擎任务创建失败, 请检查资源路径和资源文件是否正确.";
            case 140910:
                return msg + " 错误信息: 发音人资源路径无效, 请检查发音人资源文件路径是否正确.";
            case 140908:
                return msg + " 错误信息: 发音人资源无法获得正确采样率, 请检查发音人资源是否正确.";
            case 144103:
                return msg + " 错误信息: 设置参数无效, 请参考接口文档检查参数是否正确, 也可通过task_id咨询客服.";
            case 144004:
                return msg + " 错误信息: 语音合成超时, 具体查看日志确认.";
            case 144002:
                return msg + " 错误信息: 若发生于语音合成, 可能为传入文本超过16KB. 可升级到最新版本, 具体查看日志确认.";
            case 10000016:
                // Here the precondition is searched as a substring. For example, a server reply
                // containing "403 Forbidden" selects the credential hint, and text matching
                // neither check, or a null precondition, gets the generic connection hint.
                if (precondition != null && precondition.contains("403 Forbidden")) {
                    return msg + " 错误信息: 流式语音合成未成功连接服务, 请检查设置的账号临时凭证.";
                } else if (precondition != null && precondition.contains("404 Not Found")) {
                    return msg + " 错误信息: 流式语音合成未成功连接服务, 请检查设置的服务地址URL.";
                } else {
                    return msg + " 错误信息: 流式语音合成未成功连接服务, 请检查设置的参数及服务地址.";
                }
            case 144505: {
                return msg + " 错误信息: 流式语音合成未成功连接服务, 请检查设置参数及服务地址.";
            }
            case 144006: {
                return msg + " 错误信息: 云端返回未分类错误, 请看详细的错误信息.";
            }
            default:
                return msg + " 未知错误信息, 请查看官网错误码和运行日志确认问题.";
        }
    }

    /**
     * Returns true only for an existing regular file. A directory at the path returns false even
     * though it exists.
     */
    public static boolean isFileExists(String path){
        File file = new File(path);
        if(file.exists() && file.isFile()){
            return true;
        }
        return false;
    }

    /**
     * Returns true only after the header and data have been written back. A missing file, a short
     * header or any I/O error returns false.
     */
    public static boolean fixWavHeader(String fileName) {
        if (isFileExists(fileName)) {
            File file = new File(fileName);
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                byte[] header = new byte[44];
                int header_size = fileInputStream.read(header);
                // A file shorter than 44 bytes cannot hold this fixed-size header, so it is
                // rejected through the catch below, and the stream is closed on the way.
                if (header_size != 44) {
                    throw new IOException("WAV header is not valid!");
                }
                // Every byte after the header counts as audio data. For example, a 1,044-byte file
                // gives file_size 1000 (0x3E8), stored below as E8 03 00 00.
                int file_size = (int)(file.length() - 44);
                byte[] data = new byte[file_size];
                fileInputStream.read(data);
                fileInputStream.close();

                // little-endian data chunk size at bytes 40..43
                header[40] = (byte)(file_size & 0xff);
                header[41] = (byte)((file_size >> 8) & 0xff);
                header[42] = (byte)((file_size >> 16) & 0xff);
                header[43] = (byte)((file_size >> 24) & 0xff);

                // Opening the output stream truncates the file, which is why the header and all
                // data were read into memory and the input stream closed beforehand.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    fileOutputStream.write(header);
                    fileOutputStream.write(data);
                }

                return true;
            } catch (IOException e) {
                // After printing the trace, execution falls through to return false.
                e.printStackTrace();
            }
        }
        return false;
    }

}
