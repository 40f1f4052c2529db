// Seed data of the stand-in REST service (Service): regions, industries, bars, one organiser with a few parties.
package service;

final class Seed {
    /**
     * Fixed data that Service.seed loads once at start: each region id maps to its city, a bar's
     * region and a party's bar refer to those ids, a party's owner is a user's mobile, and hours
     * offsets the start time from server start, so -1 with status 2 is a party already running.
     */
    static final String JSON = """
{"provinces":[
 {"provinceId":1,"provinceName":"北京市","cities":[{"cityId":101,"cityName":"北京市","regions":[
  {"regionId":1001,"regionName":"朝阳区"},{"regionId":1002,"regionName":"东城区"},{"regionId":1003,"regionName":"海淀区"}]}]},
 {"provinceId":2,"provinceName":"上海市","cities":[{"cityId":201,"cityName":"上海市","regions":[
  {"regionId":2001,"regionName":"黄浦区"},{"regionId":2002,"regionName":"静安区"},{"regionId":2003,"regionName":"徐汇区"}]}]},
 {"provinceId":3,"provinceName":"广东省","cities":[
  {"cityId":301,"cityName":"广州市","regions":[{"regionId":3001,"regionName":"天河区"},{"regionId":3002,"regionName":"越秀区"}]},
  {"cityId":302,"cityName":"深圳市","regions":[{"regionId":3021,"regionName":"南山区"},{"regionId":3022,"regionName":"福田区"}]}]}],
"industries":[{"id":1,"name":"IT/互联网"},{"id":2,"name":"金融"},{"id":3,"name":"教育"},{"id":4,"name":"医疗"},
 {"id":5,"name":"媒体/广告"},{"id":6,"name":"设计"},{"id":7,"name":"销售"},{"id":8,"name":"餐饮/服务"},{"id":9,"name":"学生"},{"id":10,"name":"其他"}],
"bars":[
 {"id":1,"name":"三里屯回声酒吧","region":1001,"type":1,"master":1,"lon":116.4551,"lat":39.9375,"address":"北京市朝阳区三里屯路19号","tel":"010-64150001","cell":"13910000001","desc":"三里屯的电音夜店，周末有驻场DJ。"},
 {"id":2,"name":"工体月光","region":1001,"type":3,"master":1,"lon":116.4470,"lat":39.9300,"address":"北京市朝阳区工人体育场北路8号","tel":"010-65010002","cell":"13910000002","desc":"现场乐队每晚演出。"},
 {"id":3,"name":"南锣小院","region":1002,"type":2,"master":1,"lon":116.4030,"lat":39.9370,"address":"北京市东城区南锣鼓巷56号","tel":"010-64030003","cell":"13910000003","desc":"胡同里的安静小酒馆。"},
 {"id":4,"name":"五道口码头","region":1003,"type":3,"master":0,"lon":116.3380,"lat":39.9930,"address":"北京市海淀区成府路28号","tel":"010-62330004","cell":"13910000004","desc":"学生最爱的民谣酒吧。"},
 {"id":5,"name":"外滩十八号","region":2001,"type":1,"master":1,"lon":121.4900,"lat":31.2400,"address":"上海市黄浦区中山东一路18号","tel":"021-63230005","cell":"13910000005","desc":"江景露台，周五派对。"},
 {"id":6,"name":"静安爵士吧","region":2002,"type":3,"master":1,"lon":121.4480,"lat":31.2290,"address":"上海市静安区南京西路1266号","tel":"021-62880006","cell":"13910000006","desc":"爵士乐现场。"},
 {"id":7,"name":"衡山路小酒馆","region":2003,"type":2,"master":0,"lon":121.4460,"lat":31.2050,"address":"上海市徐汇区衡山路8号","tel":"021-64370007","cell":"13910000007","desc":"梧桐树下慢慢喝。"},
 {"id":8,"name":"珠江新城派对馆","region":3001,"type":1,"master":1,"lon":113.3300,"lat":23.1380,"address":"广州市天河区花城大道88号","tel":"020-38880008","cell":"13910000008","desc":"广州最大的舞池。"},
 {"id":9,"name":"越秀老街酒馆","region":3002,"type":2,"master":1,"lon":113.2700,"lat":23.1290,"address":"广州市越秀区北京路123号","tel":"020-83330009","cell":"13910000009","desc":"老街里的精酿酒馆。"},
 {"id":10,"name":"南山海岸线","region":3021,"type":3,"master":1,"lon":113.9300,"lat":22.5330,"address":"深圳市南山区海德三道15号","tel":"0755-86000010","cell":"13910000010","desc":"海边的音乐酒吧。"}],
"users":[
 {"mobile":"13800000001","password":"123456","nickname":"嗨吧小助手","gender":"F","age":26,"astro":"LEO","industry":"媒体/广告",
  "signature":"每周都有好派对","description":"喜欢把朋友们聚在一起。","interest":"音乐 旅游"}],
"parties":[
 {"owner":"13800000001","bar":1,"title":"周五三里屯电音之夜","members":12,"hours":50,"status":1,"desc":"一起跳到天亮，欢迎新朋友。"},
 {"owner":"13800000001","bar":3,"title":"胡同小酌读书会","members":6,"hours":26,"status":1,"desc":"带一本最近在读的书来聊聊。"},
 {"owner":"13800000001","bar":5,"title":"外滩江景派对","members":30,"hours":-1,"status":2,"desc":"江边看夜景，喝一杯。"}]}
""";
}
